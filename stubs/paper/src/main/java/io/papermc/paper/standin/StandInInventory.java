// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.*;

/**
 * Slots of item stacks. setItem stores a copy; getItem returns the stored stack itself, so
 * changing its amount changes the inventory, as on Paper.
 */
public class StandInInventory implements Inventory {
  private final InventoryHolder holder;
  private final InventoryType type;
  private final ItemStack[] slots;
  private final Component title;
  final List<HumanEntity> viewers = new ArrayList<>();

  public StandInInventory(InventoryHolder holder, InventoryType type, int size, Component title) {
    this.holder = holder;
    this.type = type;
    this.slots = new ItemStack[size];
    this.title = title;
  }

  Component title() { return title; }

  /** The slots addItem fills. */
  int storageSize() { return slots.length; }
  @Override public int getSize() { return slots.length; }

  @Override public ItemStack getItem(int index) {
    ItemStack stack = slots[index];
    if (stack != null && stack.isEmpty()) slots[index] = stack = null;
    return stack;
  }

  @Override public void setItem(int index, ItemStack item) { slots[index] = item == null || item.isEmpty() ? null : item.clone(); }

  @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
    HashMap<Integer, ItemStack> leftover = new HashMap<>();
    for (int i = 0; i < items.length; i++) {
      ItemStack item = items[i];
      if (item == null) throw new IllegalArgumentException("Item cannot be null");
      int max = item.getMaxStackSize();
      while (item.getAmount() > 0) {
        int partial = firstPartial(item);
        if (partial >= 0) {
          ItemStack stack = slots[partial];
          int moved = Math.min(item.getAmount(), max - stack.getAmount());
          stack.setAmount(stack.getAmount() + moved);
          item.setAmount(item.getAmount() - moved);
          continue;
        }
        int free = firstEmpty();
        if (free < 0) {
          leftover.put(i, item);
          break;
        }
        ItemStack placed = item.clone();
        placed.setAmount(Math.min(item.getAmount(), max));
        slots[free] = placed;
        item.setAmount(item.getAmount() - placed.getAmount());
      }
    }
    return leftover;
  }

  private int firstPartial(ItemStack item) {
    for (int i = 0; i < storageSize(); i++) {
      ItemStack stack = getItem(i);
      if (stack != null && stack.getAmount() < stack.getMaxStackSize() && stack.isSimilar(item)) return i;
    }
    return -1;
  }

  @Override public ItemStack[] getContents() {
    ItemStack[] contents = new ItemStack[slots.length];
    for (int i = 0; i < slots.length; i++) contents[i] = getItem(i);
    return contents;
  }

  @Override public int firstEmpty() {
    for (int i = 0; i < storageSize(); i++) if (getItem(i) == null) return i;
    return -1;
  }

  @Override public boolean isEmpty() {
    for (int i = 0; i < slots.length; i++) if (getItem(i) != null) return false;
    return true;
  }

  @Override public void clear(int index) { slots[index] = null; }
  @Override public void clear() { java.util.Arrays.fill(slots, null); }
  @Override public List<HumanEntity> getViewers() { return viewers; }
  @Override public InventoryType getType() { return type; }
  @Override public InventoryHolder getHolder() { return holder; }

  /** 0-8 hotbar, 9-35 storage, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
  static final class PlayerInv extends StandInInventory implements PlayerInventory {
    private int heldSlot;

    PlayerInv(HumanEntity holder) { super(holder, InventoryType.PLAYER, 41, Component.text("Inventory")); }
    @Override int storageSize() { return 36; }
    @Override public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
    private ItemStack orAir(int slot) { ItemStack stack = getItem(slot); return stack == null ? new ItemStack(Material.AIR, 0) : stack; }

    private int slotOf(EquipmentSlot slot) {
      return switch (slot) {
        case HAND -> heldSlot;
        case OFF_HAND -> 40;
        case FEET -> 36;
        case LEGS -> 37;
        case CHEST -> 38;
        case HEAD -> 39;
        default -> -1;
      };
    }

    @Override public ItemStack getItem(EquipmentSlot slot) {
      int index = slotOf(slot);
      return index < 0 ? new ItemStack(Material.AIR, 0) : orAir(index);
    }

    @Override public void setItem(EquipmentSlot slot, ItemStack item) {
      int index = slotOf(slot);
      if (index >= 0) setItem(index, item);
    }

    @Override public ItemStack getItemInMainHand() { return orAir(heldSlot); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }
    @Override public ItemStack getItemInOffHand() { return orAir(40); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(40, item); }
    @Override public ItemStack getHelmet() { return getItem(39); }
    @Override public void setHelmet(ItemStack helmet) { setItem(39, helmet); }
    @Override public ItemStack getChestplate() { return getItem(38); }
    @Override public void setChestplate(ItemStack chestplate) { setItem(38, chestplate); }
    @Override public ItemStack getLeggings() { return getItem(37); }
    @Override public void setLeggings(ItemStack leggings) { setItem(37, leggings); }
    @Override public ItemStack getBoots() { return getItem(36); }
    @Override public void setBoots(ItemStack boots) { setItem(36, boots); }
    @Override public int getHeldItemSlot() { return heldSlot; }

    @Override public void setHeldItemSlot(int slot) {
      if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
      heldSlot = slot;
    }
  }

  /** A menu: raw slots 0..top-1 are the top inventory, then 27 storage and 9 hotbar slots of the player. */
  static final class View implements InventoryView {
    private final StandInInventory top;
    private final PlayerInv bottom;
    private final StandInPlayer player;

    View(StandInInventory top, PlayerInv bottom, StandInPlayer player) { this.top = top; this.bottom = bottom; this.player = player; }
    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return bottom; }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public InventoryType getType() { return top.getType(); }
    /**
     * A missing title always gives the plain text Chest, whatever the inventory type; Paper falls
     * back to the default title of the type instead.
     */
    @Override public Component title() { return top.title() == null ? Component.text("Chest") : top.title(); }

    @Override public ItemStack getItem(int slot) {
      Inventory inventory = getInventory(slot);
      return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    @Override public void setItem(int slot, ItemStack item) {
      Inventory inventory = getInventory(slot);
      if (inventory != null) inventory.setItem(convertSlot(slot), item);
    }

    @Override public Inventory getInventory(int rawSlot) {
      if (rawSlot < 0 || rawSlot >= countSlots()) return null;
      return rawSlot < top.getSize() ? top : bottom;
    }

    @Override public int convertSlot(int rawSlot) {
      if (rawSlot < top.getSize()) return rawSlot;
      int slot = rawSlot - top.getSize();
      return slot >= 27 ? slot - 27 : slot + 9;
    }

    @Override public int countSlots() { return top.getSize() + 36; }
    @Override public void close() { player.closeInventory(); }
  }
}
