// Stand-in for Paper's API.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.logging.*;
import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.standin.StandInPluginInit;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;

/** Base class of a plugin's main class; the stand-in server constructs it. */
public abstract class JavaPlugin implements Plugin {
  private final Server server;
  private final PluginMeta meta;
  private final File dataFolder;
  private final File configFile;
  private final Logger logger;
  private final StandInPluginInit init;
  private boolean enabled;
  private FileConfiguration newConfig;

  /**
   * The server, metadata, data folder and logger come from StandInPluginInit.take(), where Paper's
   * constructor requires a plugin class loader and throws IllegalStateException if the class was
   * loaded by any other loader.
   */
  protected JavaPlugin() {
    this.init = StandInPluginInit.take();
    this.server = init.server();
    this.meta = init.meta();
    this.dataFolder = init.dataFolder();
    this.logger = init.logger();
    this.configFile = new File(dataFolder, "config.yml");
  }

  @Override public final Server getServer() { return server; }
  @Override public final PluginMeta getPluginMeta() { return meta; }
  @Override public final String getName() { return meta.getName(); }
  @Override public final File getDataFolder() { return dataFolder; }
  @Override public Logger getLogger() { return logger; }
  @Override public final boolean isEnabled() { return enabled; }

  /** Switches the plugin on or off, calling onEnable or onDisable. */
  protected final void setEnabled(boolean enabled) {
    if (this.enabled == enabled) return;
    this.enabled = enabled;
    if (enabled) onEnable();
    else onDisable();
  }

  @Override public FileConfiguration getConfig() {
    if (newConfig == null) reloadConfig();
    return newConfig;
  }

  /** Reads config.yml of the data folder, with the jar's config.yml as defaults. */
  @Override public void reloadConfig() {
    newConfig = YamlConfiguration.loadConfiguration(configFile);
    InputStream defaults = getResource("config.yml");
    if (defaults != null) {
      newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
    }
  }

  @Override public void saveConfig() {
    try {
      getConfig().save(configFile);
    } catch (IOException ex) {
      logger.log(Level.SEVERE, "Could not save config to " + configFile, ex);
    }
  }

  @Override public void saveDefaultConfig() { if (!configFile.exists()) saveResource("config.yml", false); }

  @Override public void saveResource(String resourcePath, boolean replace) {
    if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
    resourcePath = resourcePath.replace('\\', '/');
    InputStream in = getResource(resourcePath);
    if (in == null) {
      throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + init.source());
    }
    File outFile = new File(dataFolder, resourcePath);
    try (InputStream input = in) {
      Files.createDirectories(outFile.getAbsoluteFile().getParentFile().toPath());
      if (!outFile.exists() || replace) {
        Files.copy(input, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      } else {
        logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because "
            + outFile.getName() + " already exists.");
      }
    } catch (IOException ex) {
      logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
    }
  }

  @Override public InputStream getResource(String filename) {
    if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
    try {
      // Resources are found through the init's resources function, not through the plugin's class
      // loader as in Paper.
      URL url = init.resources().apply(filename);
      if (url == null) return null;
      URLConnection connection = url.openConnection();
      connection.setUseCaches(false);
      return connection.getInputStream();
    } catch (IOException ex) {
      return null;
    }
  }

  /** The command of this plugin with the given name or alias, or null. */
  public PluginCommand getCommand(String name) {
    String alias = name.toLowerCase(Locale.ROOT);
    PluginCommand command = server.getPluginCommand(alias);
    if (command == null || command.getPlugin() != this) {
      command = server.getPluginCommand(getName().toLowerCase(Locale.ROOT) + ":" + alias);
    }
    return command != null && command.getPlugin() == this ? command : null;
  }

  @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
  @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

  @Override public void onLoad() {
  }

  @Override public void onEnable() {
  }

  @Override public void onDisable() {
  }

  @Override public String toString() { return meta.getDisplayName(); }
}
