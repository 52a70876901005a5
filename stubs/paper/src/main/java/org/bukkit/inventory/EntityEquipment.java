// Stand-in for Paper's API.
package org.bukkit.inventory;

/** What a living entity wears and holds. */
public interface EntityEquipment {
  ItemStack getItem(EquipmentSlot slot);
  void setItem(EquipmentSlot slot, ItemStack item);
  ItemStack getItemInMainHand();
  void setItemInMainHand(ItemStack item);
  ItemStack getItemInOffHand();
  void setItemInOffHand(ItemStack item);
  ItemStack getHelmet();
  void setHelmet(ItemStack helmet);
  ItemStack getChestplate();
  void setChestplate(ItemStack chestplate);
  ItemStack getLeggings();
  void setLeggings(ItemStack leggings);
  ItemStack getBoots();
  void setBoots(ItemStack boots);
}
