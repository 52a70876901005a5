// Stand-in for Paper's API.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** An arrow-like projectile that carries an item. */
public interface AbstractArrow extends Projectile {
  ItemStack getItemStack();
  void setItemStack(ItemStack stack);
}
