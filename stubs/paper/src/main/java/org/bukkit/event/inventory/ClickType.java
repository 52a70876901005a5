// Stand-in for Paper's API.
package org.bukkit.event.inventory;

/** Kinds of inventory click. */
public enum ClickType {
  LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, NUMBER_KEY, DOUBLE_CLICK, DROP, UNKNOWN
}
