// Stand-in for Paper's API.
package org.bukkit.event.inventory;

/** What an inventory click does. */
public enum InventoryAction {
  NOTHING, PICKUP_ALL, PICKUP_HALF, PLACE_ALL, PLACE_ONE, SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY, HOTBAR_SWAP,
  COLLECT_TO_CURSOR, UNKNOWN
}
