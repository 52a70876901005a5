// Stand-in for Paper's API.
package org.bukkit.event.inventory;

/** Kinds of inventory. */
public enum InventoryType {
  CHEST(27), PLAYER(41), CRAFTING(5);

  private final int size;

  InventoryType(int defaultSize) { this.size = defaultSize; }
  public int getDefaultSize() { return size; }

  /** What a clicked slot is. */
  public enum SlotType {
    RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL
  }
}
