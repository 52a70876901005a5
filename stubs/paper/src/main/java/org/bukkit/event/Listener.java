// Stand-in for Paper's API.
package org.bukkit.event;

/** A class with {@link EventHandler} methods. */
public interface Listener {
}
