// Stand-in for Paper's API.
package org.bukkit.configuration;

/** Thrown when a configuration text cannot be read. */
public class InvalidConfigurationException extends Exception {
  public InvalidConfigurationException(String msg) { super(msg); }
  public InvalidConfigurationException(Throwable cause) { super(cause); }
  public InvalidConfigurationException(String msg, Throwable cause) { super(msg, cause); }
}
