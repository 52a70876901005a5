// Stand-in for Paper's API.
package org.bukkit.command;

/** Thrown when a command's executor fails. */
public class CommandException extends RuntimeException {
  public CommandException(String message) { super(message); }
  public CommandException(String message, Throwable cause) { super(message, cause); }
}
