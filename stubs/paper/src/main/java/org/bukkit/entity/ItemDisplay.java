// Stand-in for Paper's API.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A display entity showing an item. */
public interface ItemDisplay extends Display {
  ItemStack getItemStack();
  void setItemStack(ItemStack item);
  ItemDisplayTransform getItemDisplayTransform();
  void setItemDisplayTransform(ItemDisplayTransform display);

  /** Item model transforms. */
  enum ItemDisplayTransform {
    NONE, THIRDPERSON_LEFTHAND, THIRDPERSON_RIGHTHAND, FIRSTPERSON_LEFTHAND, FIRSTPERSON_RIGHTHAND, HEAD, GUI,
    GROUND, FIXED
  }
}
