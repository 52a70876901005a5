// Stand-in for Paper's API.
package org.bukkit.inventory.meta;

import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.*;
import org.bukkit.persistence.PersistentDataHolder;

/** Names, lore, model, glint, stack size, attribute modifiers and data of an item. */
public interface ItemMeta extends PersistentDataHolder, Cloneable {
  boolean hasDisplayName();
  Component displayName();
  void displayName(Component displayName);
  boolean hasItemName();
  Component itemName();
  void itemName(Component itemName);
  boolean hasLore();
  List<Component> lore();
  void lore(List<? extends Component> lore);
  boolean hasItemModel();
  NamespacedKey getItemModel();
  void setItemModel(NamespacedKey itemModel);
  boolean hasEnchantmentGlintOverride();
  boolean getEnchantmentGlintOverride();
  void setEnchantmentGlintOverride(Boolean override);
  boolean hasMaxStackSize();
  int getMaxStackSize();
  void setMaxStackSize(Integer max);
  boolean hasAttributeModifiers();

  /** The modifiers of one attribute; null when the meta has no modifiers at all. */
  Collection<AttributeModifier> getAttributeModifiers(Attribute attribute);
  boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);
  boolean removeAttributeModifier(Attribute attribute);
  ItemMeta clone();
}
