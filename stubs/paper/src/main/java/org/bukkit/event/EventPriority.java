// Stand-in for Paper's API.
package org.bukkit.event;

/** Listener order: LOWEST runs first, MONITOR last. */
public enum EventPriority {
  LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
