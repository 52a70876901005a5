// Stand-in for Paper's API.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.inventory.*;

/** A human: inventory, game mode, open menus, recipes. */
public interface HumanEntity extends LivingEntity, InventoryHolder {
  @Override PlayerInventory getInventory();
  GameMode getGameMode();
  void setGameMode(GameMode mode);
  InventoryView openInventory(Inventory inventory);
  InventoryView getOpenInventory();
  void closeInventory();
  int discoverRecipes(Collection<NamespacedKey> recipes);
  boolean hasDiscoveredRecipe(NamespacedKey recipe);
  Set<NamespacedKey> getDiscoveredRecipes();
}
