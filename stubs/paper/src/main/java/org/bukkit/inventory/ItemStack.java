// Stand-in for Paper's API.
package org.bukkit.inventory;

import java.util.*;
import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.standin.StandInItemMeta;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of items: type, amount, meta and data components. */
public class ItemStack implements Cloneable {
  private Material type;
  private int amount;
  private StandInItemMeta meta;
  private Map<DataComponentType, Object> data = new LinkedHashMap<>();
  public ItemStack(Material type) { this(type, 1); }
  public ItemStack(Material type, int amount) { this.type = Objects.requireNonNull(type, "Material cannot be null"); this.amount = amount; }
  public Material getType() { return type; }
  public int getAmount() { return amount; }
  public void setAmount(int amount) { this.amount = amount; }

  /** True for air or an amount below 1. */
  public boolean isEmpty() { return type.isAir() || amount <= 0; }
  public int getMaxStackSize() { return meta != null && meta.hasMaxStackSize() ? meta.getMaxStackSize() : type.getMaxStackSize(); }
  public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

  /** A copy of this stack's meta (null for air); change it and hand it back with setItemMeta. */
  public ItemMeta getItemMeta() {
    if (type.isAir()) return null;
    return meta == null ? new StandInItemMeta() : meta.clone();
  }

  public boolean setItemMeta(ItemMeta itemMeta) { this.meta = itemMeta == null ? null : (StandInItemMeta) itemMeta.clone(); return true; }

  /** The component's value: set on this stack, or the material's default, or null. */
  @SuppressWarnings("unchecked")
  public <T> T getData(DataComponentType.Valued<T> type) {
    if (data.containsKey(type)) return (T) data.get(type);
    return (T) StandInItemMeta.defaultComponent(this.type, type);
  }

  public <T> void setData(DataComponentType.Valued<T> type, T value) { data.put(type, Objects.requireNonNull(value, "value")); }

  /** Same type, meta and components; the amount may differ. */
  public boolean isSimilar(ItemStack stack) {
    if (stack == null) return false;
    if (stack == this) return true;
    return type == stack.type && Objects.equals(effectiveMeta(), stack.effectiveMeta()) && data.equals(stack.data);
  }

  private StandInItemMeta effectiveMeta() { return meta == null || meta.isEmpty() ? null : meta; }
  @Override public boolean equals(Object other) { return other instanceof ItemStack stack && amount == stack.amount && isSimilar(stack); }
  @Override public int hashCode() { return Objects.hash(type, amount, effectiveMeta(), data); }

  @Override public ItemStack clone() {
    try {
      ItemStack copy = (ItemStack) super.clone();
      copy.meta = meta == null ? null : meta.clone();
      copy.data = new LinkedHashMap<>(data);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override public String toString() {
    return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "")
        + (data.isEmpty() ? "" : ", " + data) + "}";
  }
}
