// Stand-in for Paper's API.
package org.bukkit.plugin;

import org.bukkit.event.*;

/** Plugins and event dispatch. */
public interface PluginManager {
  Plugin getPlugin(String name);
  Plugin[] getPlugins();
  boolean isPluginEnabled(String name);
  boolean isPluginEnabled(Plugin plugin);
  void enablePlugin(Plugin plugin);
  void disablePlugin(Plugin plugin);

  /** Registers the listener's @EventHandler methods for the plugin. */
  void registerEvents(Listener listener, Plugin plugin);

  /** Passes the event to its listeners by priority, skipping ignoreCancelled ones once cancelled. */
  void callEvent(Event event);
}
