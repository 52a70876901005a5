// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.util.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/** A command sender that keeps what it was sent and holds permissions (ops, grants, plugin.yml defaults). */
public abstract class StandInSender implements CommandSender {
  final StandInServer server;
  final List<Component> messages = new ArrayList<>();
  final List<Component> actionBars = new ArrayList<>();
  final Map<String, Boolean> grants = new LinkedHashMap<>();
  boolean op;

  protected StandInSender(StandInServer server) { this.server = server; }
  @Override public void sendMessage(String message) { sendMessage(Component.text(message)); }
  @Override public void sendMessage(Component message) { messages.add(message); server.echo(this, message, false); }
  @Override public void sendActionBar(Component message) { actionBars.add(message); server.echo(this, message, true); }

  /** The messages received so far, as components. */
  public List<Component> receivedMessages() { return List.copyOf(messages); }

  /** The action bars received so far, as components. */
  public List<Component> receivedActionBars() { return List.copyOf(actionBars); }

  static List<String> plain(List<Component> components, boolean clear) {
    List<String> result = new ArrayList<>();
    for (Component component : components) result.add(PlainTextComponentSerializer.plainText().serialize(component));
    if (clear) components.clear();
    return result;
  }

  @Override public Server getServer() { return server; }
  @Override public boolean isOp() { return op; }
  @Override public void setOp(boolean value) { op = value; }

  /** Grants (true), denies (false) or, with null, unsets a permission for this sender. */
  public void setPermission(String name, Boolean value) {
    if (value == null) grants.remove(name.toLowerCase(java.util.Locale.ROOT));
    else grants.put(name.toLowerCase(java.util.Locale.ROOT), value);
  }

  @Override public boolean isPermissionSet(String name) {
    return server.permissions().effective(op, grants).containsKey(name.toLowerCase(java.util.Locale.ROOT));
  }

  @Override public boolean hasPermission(String name) { return server.permissions().has(op, grants, name); }
}
