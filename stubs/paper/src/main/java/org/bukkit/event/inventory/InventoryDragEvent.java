// Stand-in for Paper's API.
package org.bukkit.event.inventory;

import java.util.*;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.*;

/** A player drags items over several slots (keys are raw slots). */
public class InventoryDragEvent extends InventoryInteractEvent {
  private static final HandlerList HANDLERS = new HandlerList();
  private final Map<Integer, ItemStack> addedItems;
  private final Set<Integer> containerSlots;

  /**
   * The newCursor, oldCursor and right arguments are dropped, while Paper keeps them for
   * getCursor, getOldCursor and getType.
   */
  public InventoryDragEvent(InventoryView view, ItemStack newCursor, ItemStack oldCursor, boolean right,
      Map<Integer, ItemStack> slots) {
    super(view);
    this.addedItems = slots;
    this.containerSlots = new LinkedHashSet<>();
    for (int raw : slots.keySet()) containerSlots.add(view.convertSlot(raw));
  }

  public Set<Integer> getRawSlots() { return addedItems.keySet(); }
  public Set<Integer> getInventorySlots() { return containerSlots; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
