// Stand-in for Paper's API.
package org.bukkit.configuration;

/** A configuration held in memory. */
public class MemoryConfiguration extends MemorySection implements Configuration {
  protected Configuration defaults;

  public MemoryConfiguration() {
  }

  public MemoryConfiguration(Configuration defaults) { this.defaults = defaults; }

  /**
   * A null path is not rejected here; Bukkit throws IllegalArgumentException.
   */
  @Override public void addDefault(String path, Object value) {
    if (defaults == null) defaults = new MemoryConfiguration();
    defaults.set(path, value);
  }

  @Override public void setDefaults(Configuration defaults) {
    if (defaults == null) throw new IllegalArgumentException("Defaults may not be null");
    this.defaults = defaults;
  }

  @Override public Configuration getDefaults() { return defaults; }
  @Override public ConfigurationSection getParent() { return null; }
}
