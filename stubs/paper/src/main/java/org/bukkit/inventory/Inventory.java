// Stand-in for Paper's API.
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** Slots of item stacks. */
public interface Inventory {
  int getSize();
  ItemStack getItem(int index);
  void setItem(int index, ItemStack item);

  /** Adds the stacks (filling similar stacks first); returns what did not fit, by argument index. */
  HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;

  ItemStack[] getContents();
  int firstEmpty();
  boolean isEmpty();
  void clear(int index);
  void clear();
  List<HumanEntity> getViewers();
  InventoryType getType();
  InventoryHolder getHolder();
}
