// Stand-in for Paper's API.
package org.bukkit.plugin;

/** Thrown when a disabled plugin tries to use the server. */
public class IllegalPluginAccessException extends RuntimeException {
  public IllegalPluginAccessException(String msg) { super(msg); }
}
