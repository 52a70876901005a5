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

/** Static access to the running server. */
public final class Bukkit {
  /**
   * Bukkit lets the server be set once and throws on a second attempt, but here setServer can
   * replace or clear it at any time, and every static method below throws NullPointerException
   * while it is unset.
   */
  private static Server server;

  private Bukkit() {
  }

  public static Server getServer() { return server; }

  /** Sets (or, with null, clears) the running server. */
  public static void setServer(Server newServer) { server = newServer; }
  public static Logger getLogger() { return server.getLogger(); }
  public static World getWorld(String name) { return server.getWorld(name); }
  public static World getWorld(UUID uid) { return server.getWorld(uid); }
  public static List<World> getWorlds() { return server.getWorlds(); }
  public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }
  public static BlockData createBlockData(Material material) { return server.createBlockData(material); }
  public static boolean addRecipe(Recipe recipe) { return server.addRecipe(recipe); }
  public static boolean removeRecipe(NamespacedKey key) { return server.removeRecipe(key); }
  public static Recipe getRecipe(NamespacedKey key) { return server.getRecipe(key); }
  public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
  public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
  public static Player getPlayer(UUID id) { return server.getPlayer(id); }
  public static Entity getEntity(UUID id) { return server.getEntity(id); }
  public static BukkitScheduler getScheduler() { return server.getScheduler(); }
  public static PluginManager getPluginManager() { return server.getPluginManager(); }
  public static int broadcast(Component message) { return server.broadcast(message); }

  public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
    return server.createBossBar(title, color, style, flags);
  }

  public static String getIp() { return server.getIp(); }
  public static Inventory createInventory(InventoryHolder owner, int size, Component title) { return server.createInventory(owner, size, title); }
  public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
  public static boolean dispatchCommand(CommandSender sender, String commandLine) { return server.dispatchCommand(sender, commandLine); }
  public static PluginCommand getPluginCommand(String name) { return server.getPluginCommand(name); }
}
