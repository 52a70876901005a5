// Stand-in for Paper's API.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.*;

/** A player clicks a slot (raw slot numbering runs through the top, then the player's inventory). */
public class InventoryClickEvent extends InventoryInteractEvent {
  private static final HandlerList HANDLERS = new HandlerList();
  private final ClickType click;
  private final InventoryAction action;
  private final InventoryType.SlotType slotType;
  private final int whichSlot;
  private final int rawSlot;

  /**
   * There is no hotbar key argument, so unlike Paper this stub has no getHotbarButton, and a
   * NUMBER_KEY click cannot say which key was used.
   */
  public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
    super(view);
    this.slotType = type;
    this.rawSlot = slot;
    this.whichSlot = view.convertSlot(slot);
    this.click = click;
    this.action = action;
  }

  public InventoryType.SlotType getSlotType() { return slotType; }
  public ItemStack getCurrentItem() { return slotType == InventoryType.SlotType.OUTSIDE ? null : getView().getItem(rawSlot); }
  public Inventory getClickedInventory() { return getView().getInventory(rawSlot); }
  public int getSlot() { return whichSlot; }
  public int getRawSlot() { return rawSlot; }
  public ClickType getClick() { return click; }
  public InventoryAction getAction() { return action; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
