// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.util.*;
import io.papermc.paper.datacomponent.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.attribute.*;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/** Item meta, and the material defaults of data components. */
public final class StandInItemMeta implements ItemMeta {
  private Component displayName;
  private Component itemName;
  private List<Component> lore;
  private NamespacedKey itemModel;
  private Boolean glintOverride;
  private Integer maxStackSize;
  private Map<Attribute, List<AttributeModifier>> modifiers;
  private StandInPdc pdc = new StandInPdc();

  /** The component a plain stack of the material carries (armour is equippable), or null. */
  public static Object defaultComponent(Material material, DataComponentType type) {
    // Only the equippable component of helmets, chestplates, leggings, boots and the elytra is
    // modelled; any other type or material gives null, while Paper items carry many default
    // components.
    if (type != DataComponentTypes.EQUIPPABLE) return null;
    String name = material.name();
    EquipmentSlot slot = name.endsWith("_HELMET") ? EquipmentSlot.HEAD : name.endsWith("_CHESTPLATE") || name.equals("ELYTRA")
        ? EquipmentSlot.CHEST : name.endsWith("_LEGGINGS") ? EquipmentSlot.LEGS : name.endsWith("_BOOTS") ? EquipmentSlot.FEET : null;
    if (slot == null) return null;
    String tier = name.equals("ELYTRA") ? "elytra" : name.startsWith("TURTLE_") ? "turtle_scute"
        : name.startsWith("GOLDEN_") ? "gold" : name.substring(0, name.indexOf('_')).toLowerCase(java.util.Locale.ROOT);
    return new StandInEquippable(slot, NamespacedKey.minecraft(tier), true, true, true);
  }

  /** True when nothing is set. */
  public boolean isEmpty() {
    return displayName == null && itemName == null && lore == null && itemModel == null && glintOverride == null
        && maxStackSize == null && modifiers == null && pdc.isEmpty();
  }

  @Override public boolean hasDisplayName() { return displayName != null; }
  @Override public Component displayName() { return displayName; }
  @Override public void displayName(Component displayName) { this.displayName = displayName; }
  @Override public boolean hasItemName() { return itemName != null; }
  @Override public Component itemName() { return itemName; }
  @Override public void itemName(Component itemName) { this.itemName = itemName; }
  @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
  @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
  @Override public void lore(List<? extends Component> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
  @Override public boolean hasItemModel() { return itemModel != null; }
  @Override public NamespacedKey getItemModel() { return itemModel; }
  @Override public void setItemModel(NamespacedKey itemModel) { this.itemModel = itemModel; }
  @Override public boolean hasEnchantmentGlintOverride() { return glintOverride != null; }

  @Override public boolean getEnchantmentGlintOverride() {
    if (glintOverride == null) throw new IllegalStateException("We don't have enchantment_glint_override! Check hasEnchantmentGlintOverride first!");
    return glintOverride;
  }

  @Override public void setEnchantmentGlintOverride(Boolean override) { this.glintOverride = override; }
  @Override public boolean hasMaxStackSize() { return maxStackSize != null; }

  @Override public int getMaxStackSize() {
    if (maxStackSize == null) throw new IllegalStateException("We don't have max_stack_size! Check hasMaxStackSize first!");
    return maxStackSize;
  }

  @Override public void setMaxStackSize(Integer max) {
    if (max != null && (max < 1 || max > 99)) throw new IllegalArgumentException("max_stack_size must be between 1 and 99 (was " + max + ")");
    this.maxStackSize = max;
  }

  @Override public boolean hasAttributeModifiers() { return modifiers != null && !modifiers.isEmpty(); }

  @Override public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
    return hasAttributeModifiers() ? List.copyOf(modifiers.getOrDefault(attribute, List.of())) : null;
  }

  @Override public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
    Objects.requireNonNull(attribute, "Attribute cannot be null");
    Objects.requireNonNull(modifier, "AttributeModifier cannot be null");
    if (modifiers == null) modifiers = new LinkedHashMap<>();
    for (List<AttributeModifier> list : modifiers.values()) {
      for (AttributeModifier existing : list) {
        if (existing.getKey().equals(modifier.getKey())) {
          throw new IllegalArgumentException("Cannot register AttributeModifier. Modifier is already applied! " + modifier);
        }
      }
    }
    return modifiers.computeIfAbsent(attribute, ignored -> new ArrayList<>()).add(modifier);
  }

  @Override public boolean removeAttributeModifier(Attribute attribute) {
    boolean removed = modifiers != null && modifiers.remove(attribute) != null;
    if (modifiers != null && modifiers.isEmpty()) modifiers = null;
    return removed;
  }

  @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

  @Override public StandInItemMeta clone() {
    try {
      StandInItemMeta copy = (StandInItemMeta) super.clone();
      copy.lore = lore == null ? null : new ArrayList<>(lore);
      if (modifiers != null) {
        copy.modifiers = new LinkedHashMap<>();
        modifiers.forEach((attribute, list) -> copy.modifiers.put(attribute, new ArrayList<>(list)));
      }
      copy.pdc = pdc.copy();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override public boolean equals(Object other) {
    return other instanceof StandInItemMeta that && Objects.equals(displayName, that.displayName)
        && Objects.equals(itemName, that.itemName) && Objects.equals(lore, that.lore)
        && Objects.equals(itemModel, that.itemModel) && Objects.equals(glintOverride, that.glintOverride)
        && Objects.equals(maxStackSize, that.maxStackSize) && Objects.equals(modifiers, that.modifiers)
        && pdc.equals(that.pdc);
  }

  @Override public int hashCode() { return Objects.hash(displayName, itemName, lore, itemModel, glintOverride, maxStackSize, modifiers, pdc); }

  @Override public String toString() {
    PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
    StringBuilder text = new StringBuilder("meta{");
    if (itemName != null) text.append("item-name=").append(plain.serialize(itemName)).append(' ');
    if (displayName != null) text.append("name=").append(plain.serialize(displayName)).append(' ');
    if (itemModel != null) text.append("model=").append(itemModel).append(' ');
    // Lore, glint override, max stack size and attribute modifiers are left out of this text, so
    // two metas can print alike yet differ under equals; Paper's text shows every set field.
    if (!pdc.isEmpty()) text.append("pdc=").append(pdc);
    return text.toString().trim() + "}";
  }
}
