// Stand-in for Paper's API.
package org.bukkit.configuration;

import java.util.*;

/**
 * A section whose values live in a map. Paths are dotted; a getter with an explicit default uses
 * that default, a getter without one falls back to the root's defaults.
 */
public class MemorySection implements ConfigurationSection {
  protected final Map<String, Object> map = new LinkedHashMap<>();
  private final Configuration root;
  private final ConfigurationSection parent;
  private final String path;
  private final String fullPath;

  protected MemorySection() {
    if (!(this instanceof Configuration configuration)) {
      throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
    }
    this.path = "";
    this.fullPath = "";
    this.parent = null;
    this.root = configuration;
  }

  protected MemorySection(ConfigurationSection parent, String path) {
    this.path = path;
    this.parent = parent;
    this.root = parent.getRoot();
    this.fullPath = createPath(parent, path);
  }

  /** The full path of key below section. */
  public static String createPath(ConfigurationSection section, String key) {
    String prefix = section.getCurrentPath();
    return prefix == null || prefix.isEmpty() ? key : prefix + "." + key;
  }

  /**
   * Only this section's own keys are listed, where Paper also adds the default section's keys when
   * the root's copyDefaults option is on.
   */
  @Override public Set<String> getKeys(boolean deep) {
    Set<String> result = new LinkedHashSet<>();
    collect(this, "", deep, (key, value) -> result.add(key));
    return result;
  }

  @Override public Map<String, Object> getValues(boolean deep) {
    Map<String, Object> result = new LinkedHashMap<>();
    collect(this, "", deep, result::put);
    return result;
  }

  private static void collect(MemorySection section, String prefix, boolean deep,
      java.util.function.BiConsumer<String, Object> sink) {
    for (Map.Entry<String, Object> entry : section.map.entrySet()) {
      sink.accept(prefix + entry.getKey(), entry.getValue());
      if (deep && entry.getValue() instanceof MemorySection child) {
        collect(child, prefix + entry.getKey() + ".", true, sink);
      }
    }
  }

  @Override public boolean contains(String path) { return contains(path, false); }
  @Override public boolean contains(String path, boolean ignoreDefault) { return (ignoreDefault ? get(path, null) : get(path)) != null; }
  /**
   * Defaults are never counted here, where Paper counts them when the root's copyDefaults option
   * is on.
   */
  @Override public boolean isSet(String path) { return get(path, null) != null; }
  @Override public String getCurrentPath() { return fullPath; }
  @Override public String getName() { return path; }
  @Override public Configuration getRoot() { return root; }
  @Override public ConfigurationSection getParent() { return parent; }
  @Override public Object get(String path) { return get(path, getDefault(path)); }

  @Override public Object get(String path, Object def) {
    // A null path throws NullPointerException here, where Paper rejects it with
    // IllegalArgumentException.
    if (path.isEmpty()) return this;
    // Paths always split on '.', where Paper splits on the root's configurable path separator.
    int dot = path.indexOf('.');
    if (dot < 0) {
      Object value = map.get(path);
      return value == null ? def : value;
    }
    Object child = map.get(path.substring(0, dot));
    return child instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), def) : def;
  }

  protected Object getDefault(String path) {
    Configuration defaults = root == null ? null : root.getDefaults();
    return defaults == null ? null : defaults.get(createPath(this, path));
  }

  @Override public void set(String path, Object value) {
    int dot = path.indexOf('.');
    if (dot >= 0) {
      String head = path.substring(0, dot);
      Object child = map.get(head);
      ConfigurationSection section = child instanceof ConfigurationSection existing ? existing
          : value == null ? null : createSection(head);
      if (section != null) section.set(path.substring(dot + 1), value);
      return;
    }
    if (value == null) map.remove(path);
    else if (value instanceof Map<?, ?> values) createSection(path, values);
    else map.put(path, value);
  }

  @Override public ConfigurationSection createSection(String path) {
    int dot = path.indexOf('.');
    if (dot >= 0) {
      String head = path.substring(0, dot);
      Object child = map.get(head);
      ConfigurationSection section = child instanceof ConfigurationSection existing ? existing : createSection(head);
      return section.createSection(path.substring(dot + 1));
    }
    MemorySection result = new MemorySection(this, path);
    map.put(path, result);
    return result;
  }

  @Override public ConfigurationSection createSection(String path, Map<?, ?> values) {
    ConfigurationSection section = createSection(path);
    for (Map.Entry<?, ?> entry : values.entrySet()) {
      String key = String.valueOf(entry.getKey());
      if (entry.getValue() instanceof Map<?, ?> nested) section.createSection(key, nested);
      else section.set(key, entry.getValue());
    }
    return section;
  }

  @Override public String getString(String path) { Object def = getDefault(path); return getString(path, def == null ? null : def.toString()); }
  @Override public String getString(String path, String def) { Object value = get(path, def); return value == null ? def : value.toString(); }
  @Override public int getInt(String path) { return getInt(path, getDefault(path) instanceof Number number ? number.intValue() : 0); }
  @Override public int getInt(String path, int def) { return get(path, def) instanceof Number number ? number.intValue() : def; }
  @Override public boolean getBoolean(String path) { return getBoolean(path, getDefault(path) instanceof Boolean value && value); }
  @Override public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean value ? value : def; }
  @Override public double getDouble(String path) { return getDouble(path, getDefault(path) instanceof Number number ? number.doubleValue() : 0.0); }
  @Override public double getDouble(String path, double def) { return get(path, def) instanceof Number number ? number.doubleValue() : def; }
  @Override public long getLong(String path) { return getLong(path, getDefault(path) instanceof Number number ? number.longValue() : 0L); }
  @Override public long getLong(String path, long def) { return get(path, def) instanceof Number number ? number.longValue() : def; }
  @Override public List<?> getList(String path) { return getList(path, getDefault(path) instanceof List<?> list ? list : null); }
  @Override public List<?> getList(String path, List<?> def) { return get(path, def) instanceof List<?> list ? list : def; }

  @Override public List<String> getStringList(String path) {
    List<String> result = new ArrayList<>();
    List<?> list = getList(path);
    if (list == null) return result;
    for (Object value : list) {
      if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
        result.add(String.valueOf(value));
      }
    }
    return result;
  }

  @Override public List<Integer> getIntegerList(String path) {
    List<Integer> result = new ArrayList<>();
    List<?> list = getList(path);
    if (list == null) return result;
    for (Object value : list) {
      if (value instanceof Number number) result.add(number.intValue());
      else if (value instanceof Character character) result.add((int) character);
      else if (value instanceof String text) {
        try {
          result.add(Integer.valueOf(text.trim()));
        } catch (NumberFormatException ignored) {
          // Not a number: skipped, as on Paper.
        }
      }
    }
    return result;
  }

  @Override public ConfigurationSection getConfigurationSection(String path) {
    Object value = get(path, null);
    if (value != null) return value instanceof ConfigurationSection section ? section : null;
    return get(path, getDefault(path)) instanceof ConfigurationSection ? createSection(path) : null;
  }

  @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

  @Override public ConfigurationSection getDefaultSection() {
    Configuration defaults = root == null ? null : root.getDefaults();
    if (defaults == null) return null;
    return fullPath.isEmpty() ? defaults : defaults.getConfigurationSection(fullPath);
  }

  @Override public void addDefault(String path, Object value) { root.addDefault(createPath(this, path), value); }
  @Override public String toString() { return getClass().getSimpleName() + "[path='" + fullPath + "', values=" + map + "]"; }
}
