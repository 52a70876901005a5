// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.util.*;
import java.util.logging.Level;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.*;

/** Runs tasks when the server ticks: a task due in n ticks runs on the n-th tick from now (0 counts as 1). */
public final class StandInScheduler implements BukkitScheduler {
  private final StandInServer server;
  private final List<Task> tasks = new ArrayList<>();
  private long currentTick;
  private int nextId = 1;

  StandInScheduler(StandInServer server) { this.server = server; }

  private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
    if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
    if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
    if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
    Task task = new Task(nextId++, plugin, runnable, currentTick + Math.max(1, delay), period);
    tasks.add(task);
    return task;
  }

  @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }
  @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1); }

  @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
    // A negative period also becomes 1 here and the task repeats, while Bukkit turns it into a
    // task that runs once.
    return schedule(plugin, task, delay, Math.max(1, period));
  }

  @Override public void cancelTask(int taskId) { for (Task task : tasks) if (task.id == taskId) task.cancel(); }
  @Override public void cancelTasks(Plugin plugin) { for (Task task : tasks) if (task.plugin == plugin) task.cancel(); }
  @Override public boolean isQueued(int taskId) {
    for (Task task : tasks) if (task.id == taskId && !task.cancelled) return true;
    return false;
  }

  /** Advances one tick and runs the tasks that are due, in the order they were scheduled. */
  void tick() {
    currentTick++;
    for (Task task : new ArrayList<>(tasks)) {
      if (task.cancelled || task.nextRun > currentTick) continue;
      try {
        task.runnable.run();
      } catch (Throwable ex) {
        server.log(task.plugin.getName(), Level.WARNING, "Task #" + task.id + " for "
            + task.plugin.getPluginMeta().getDisplayName() + " generated an exception", ex);
      }
      if (task.period > 0) task.nextRun = currentTick + task.period;
      else task.cancelled = true;
    }
    tasks.removeIf(task -> task.cancelled);
  }

  long currentTick() { return currentTick; }

  private static final class Task implements BukkitTask {
    private final int id;
    private final Plugin plugin;
    private final Runnable runnable;
    private final long period;
    private long nextRun;
    private boolean cancelled;

    Task(int id, Plugin plugin, Runnable runnable, long nextRun, long period) {
      this.id = id;
      this.plugin = plugin;
      this.runnable = runnable;
      this.nextRun = nextRun;
      this.period = period;
    }

    @Override public int getTaskId() { return id; }
    @Override public Plugin getOwner() { return plugin; }
    @Override public boolean isSync() { return true; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void cancel() { cancelled = true; }
  }
}
