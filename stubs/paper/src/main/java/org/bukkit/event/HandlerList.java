// Stand-in for Paper's API.
package org.bukkit.event;

/**
 * Marks an event class that has listeners of its own: a listener of event class X receives the
 * events whose nearest class declaring a static getHandlerList() is the same as X's, and that are
 * instances of X.
 */
public class HandlerList {
}
