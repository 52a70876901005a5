// Stand-in for Paper's API.
package org.bukkit.inventory;

/** Owner of an inventory. */
public interface InventoryHolder {
  Inventory getInventory();
}
