// Stand-in for Paper's API.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** An open menu: a top inventory above the player's own; raw slots count through both. */
public interface InventoryView {
  int OUTSIDE = -999;

  Inventory getTopInventory();
  Inventory getBottomInventory();
  HumanEntity getPlayer();
  InventoryType getType();
  Component title();
  ItemStack getItem(int slot);
  void setItem(int slot, ItemStack item);

  /** The inventory a raw slot belongs to, or null outside. */
  Inventory getInventory(int rawSlot);

  /** The slot index within its own inventory of a raw slot. */
  int convertSlot(int rawSlot);
  int countSlots();
  void close();
}
