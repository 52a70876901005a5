// Stand-in for Paper's API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks on server ticks (delays and periods in ticks). */
public interface BukkitScheduler {
  BukkitTask runTask(Plugin plugin, Runnable task);
  BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
  BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
  void cancelTask(int taskId);
  void cancelTasks(Plugin plugin);
  boolean isQueued(int taskId);
}
