// Stand-in for Paper's API.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

/** A command declared in a plugin's plugin.yml. */
public final class PluginCommand extends Command {
  private final Plugin owningPlugin;
  private CommandExecutor executor;
  private TabCompleter completer;

  public PluginCommand(String name, Plugin owner) {
    super(name);
    this.owningPlugin = owner;
    this.executor = owner instanceof CommandExecutor ownerExecutor ? ownerExecutor : null;
    this.setUsage("");
  }

  @Override public boolean execute(CommandSender sender, String commandLabel, String[] args) {
    if (!owningPlugin.isEnabled()) {
      throw new CommandException("Cannot execute command '" + commandLabel + "' in plugin "
          + owningPlugin.getName() + " - plugin is disabled.");
    }
    if (!testPermission(sender)) return true;
    boolean success;
    try {
      success = executor != null && executor.onCommand(sender, this, commandLabel, args);
    } catch (RuntimeException ex) {
      throw new CommandException("Unhandled exception executing command '" + commandLabel + "' in plugin "
          + owningPlugin.getName(), ex);
    }
    if (!success && !getUsage().isEmpty()) {
      for (String line : getUsage().replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
    }
    return success;
  }

  @Override public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
    List<String> completions = null;
    // An exception from either completer propagates unwrapped here, where Paper wraps it in a
    // CommandException.
    if (completer != null) completions = completer.onTabComplete(sender, this, alias, args);
    if (completions == null && executor instanceof TabCompleter tab) completions = tab.onTabComplete(sender, this, alias, args);
    return completions == null ? super.tabComplete(sender, alias, args) : completions;
  }

  public Plugin getPlugin() { return owningPlugin; }
  public CommandExecutor getExecutor() { return executor; }

  public void setExecutor(CommandExecutor executor) {
    this.executor = executor == null ? (owningPlugin instanceof CommandExecutor own ? own : null) : executor;
  }

  public TabCompleter getTabCompleter() { return completer; }
  public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
