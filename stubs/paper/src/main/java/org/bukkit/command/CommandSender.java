// Stand-in for Paper's API.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

/** Something that runs commands and receives messages. */
public interface CommandSender extends Audience, Permissible {
  void sendMessage(String message);
  Server getServer();
  String getName();
}
