// Stand-in for Paper's API.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** A player's 41 slots: 0-8 hotbar, 9-35 storage, 36-39 boots to helmet, 40 off hand. */
public interface PlayerInventory extends Inventory, EntityEquipment {
  int getHeldItemSlot();
  void setHeldItemSlot(int slot);
  @Override HumanEntity getHolder();
}
