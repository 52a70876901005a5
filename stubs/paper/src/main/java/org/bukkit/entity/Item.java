// Stand-in for Paper's API.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item stack. */
public interface Item extends Entity {
  ItemStack getItemStack();
  void setItemStack(ItemStack stack);
}
