// Stand-in for Paper's API.
package org.bukkit.command;

/** Runs a command. */
public interface CommandExecutor {
  boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
