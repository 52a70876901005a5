// Stand-in for Paper's API.
package org.bukkit.command;

import java.util.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** A named command with aliases, a permission and a usage text. */
public abstract class Command {
  private final String name;
  private String label;
  private List<String> aliases = new ArrayList<>();
  private String description = "";
  private String usageMessage;
  private String permission;
  private Component permissionMessage;

  protected Command(String name) { this.name = name; this.label = name; this.usageMessage = "/" + name; }
  public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

  /** Completes the last argument with online player names. */
  public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
    if (args.length == 0) return List.of();
    // Paper also leaves out players that a player sender cannot see and sorts the names
    // case-insensitively; this stub does neither.
    String last = args[args.length - 1].toLowerCase(Locale.ROOT);
    List<String> names = new ArrayList<>();
    for (Player player : Bukkit.getOnlinePlayers()) {
      if (player.getName().toLowerCase(Locale.ROOT).startsWith(last)) names.add(player.getName());
    }
    return names;
  }

  public String getName() { return name; }
  public List<String> getAliases() { return aliases; }
  public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
  public String getDescription() { return description; }
  public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
  public String getUsage() { return usageMessage; }
  public Command setUsage(String usage) { this.usageMessage = usage == null ? "" : usage; return this; }
  public String getPermission() { return permission; }
  public void setPermission(String permission) { this.permission = permission; }
  public Component permissionMessage() { return permissionMessage; }
  public void permissionMessage(Component message) { this.permissionMessage = message; }

  /** True when the sender holds one of the ";"-separated permissions (or none is set). */
  public boolean testPermissionSilent(CommandSender target) {
    if (permission == null || permission.isEmpty()) return true;
    for (String node : permission.split(";")) {
      if (target.hasPermission(node)) return true;
    }
    return false;
  }

  /** Like {@link #testPermissionSilent}, but tells the sender when it fails. */
  public boolean testPermission(CommandSender target) {
    if (testPermissionSilent(target)) return true;
    target.sendMessage(permissionMessage != null ? permissionMessage : Component.text(
        "I'm sorry, but you do not have permission to perform this command. Please contact the server "
            + "administrators if you believe that this is in error.", NamedTextColor.RED));
    return false;
  }

  @Override public String toString() { return getClass().getName() + "(" + name + ")"; }
}
