// Stand-in for Paper's API.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.*;
import java.util.logging.*;
import org.bukkit.configuration.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration in YAML (read and written through SnakeYAML). */
public class YamlConfiguration extends FileConfiguration {
  @Override public String saveToString() {
    // Indent and width are fixed here, whereas Bukkit takes them from options(), and no header is
    // written.
    DumperOptions options = new DumperOptions();
    options.setIndent(2);
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    options.setWidth(4096);
    Map<String, Object> plain = plain(this);
    return plain.isEmpty() ? "" : new Yaml(options).dump(plain);
  }

  private static Map<String, Object> plain(ConfigurationSection section) {
    Map<String, Object> result = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
      result.put(entry.getKey(), entry.getValue() instanceof ConfigurationSection child ? plain(child) : entry.getValue());
    }
    return result;
  }

  @Override public void loadFromString(String contents) throws InvalidConfigurationException {
    Object input;
    try {
      // Comments in the text are dropped here, whereas Bukkit keeps them by default.
      input = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
    } catch (YAMLException ex) {
      throw new InvalidConfigurationException(ex);
    }
    map.clear();
    if (input == null) return;
    if (!(input instanceof Map<?, ?> values)) throw new InvalidConfigurationException("Top level is not a Map.");
    for (Map.Entry<?, ?> entry : values.entrySet()) {
      String key = String.valueOf(entry.getKey());
      if (entry.getValue() instanceof Map<?, ?> nested) createSection(key, nested);
      else set(key, entry.getValue());
    }
  }

  /** Reads a file; a missing or broken file gives an empty (or partial) configuration, and is logged. */
  public static YamlConfiguration loadConfiguration(File file) {
    YamlConfiguration config = new YamlConfiguration();
    try {
      config.load(file);
    } catch (FileNotFoundException ignored) {
      // A missing file reads as empty.
    } catch (IOException | InvalidConfigurationException ex) {
      Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, ex);
    }
    return config;
  }

  public static YamlConfiguration loadConfiguration(Reader reader) {
    YamlConfiguration config = new YamlConfiguration();
    try {
      config.load(reader);
    } catch (IOException | InvalidConfigurationException ex) {
      Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", ex);
    }
    return config;
  }
}
