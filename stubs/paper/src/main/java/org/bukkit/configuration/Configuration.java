// Stand-in for Paper's API.
package org.bukkit.configuration;

/** A root section that may have defaults. */
public interface Configuration extends ConfigurationSection {
  @Override void addDefault(String path, Object value);
  void setDefaults(Configuration defaults);
  Configuration getDefaults();
}
