// Stand-in for Paper's API.
package org.bukkit;

import java.util.*;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server a plugin runs in. */
public interface Server {
  String getName();
  String getVersion();
  Logger getLogger();
  World getWorld(String name);
  World getWorld(UUID uid);
  List<World> getWorlds();
  World createWorld(WorldCreator creator);
  BlockData createBlockData(Material material);
  boolean addRecipe(Recipe recipe);
  boolean removeRecipe(NamespacedKey key);
  Recipe getRecipe(NamespacedKey key);
  Collection<? extends Player> getOnlinePlayers();
  Player getPlayerExact(String name);
  Player getPlayer(UUID id);
  Entity getEntity(UUID id);
  BukkitScheduler getScheduler();
  PluginManager getPluginManager();
  int broadcast(Component message);
  BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);
  String getIp();
  Inventory createInventory(InventoryHolder owner, int size, Component title);
  ConsoleCommandSender getConsoleSender();
  boolean dispatchCommand(CommandSender sender, String commandLine);
  PluginCommand getPluginCommand(String name);
}
