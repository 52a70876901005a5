// Stand-in for Paper's API.
package org.bukkit.inventory;

/** A crafting recipe. */
public interface Recipe {
  ItemStack getResult();
}
