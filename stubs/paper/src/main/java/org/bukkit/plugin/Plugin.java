// Stand-in for Paper's API.
package org.bukkit.plugin;

import java.io.*;
import java.util.logging.Logger;
import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Server;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.file.FileConfiguration;

/** A loaded plugin. */
public interface Plugin extends TabExecutor {
  File getDataFolder();
  PluginMeta getPluginMeta();
  FileConfiguration getConfig();
  InputStream getResource(String filename);
  void saveConfig();
  void saveDefaultConfig();
  void saveResource(String resourcePath, boolean replace);
  void reloadConfig();
  Server getServer();
  boolean isEnabled();
  void onLoad();
  void onEnable();
  void onDisable();
  Logger getLogger();
  String getName();
}
