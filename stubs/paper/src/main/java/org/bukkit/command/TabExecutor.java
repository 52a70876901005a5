// Stand-in for Paper's API.
package org.bukkit.command;

/** Both an executor and a completer. */
public interface TabExecutor extends CommandExecutor, TabCompleter {
}
