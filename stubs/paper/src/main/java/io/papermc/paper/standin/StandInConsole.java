// Stand-in for the Paper server.
package io.papermc.paper.standin;

import org.bukkit.command.ConsoleCommandSender;

/** The console: an operator. */
public final class StandInConsole extends StandInSender implements ConsoleCommandSender {
  StandInConsole(StandInServer server) { super(server); this.op = true; }
  @Override public String getName() { return "CONSOLE"; }
}
