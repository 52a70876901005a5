// Stand-in for Paper's API.
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.EquipmentSlot;

/** A player right-clicks an entity. */
public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private final Entity clickedEntity;
  private final EquipmentSlot hand;
  private boolean cancelled;

  public PlayerInteractEntityEvent(Player who, Entity clickedEntity) { this(who, clickedEntity, EquipmentSlot.HAND); }

  public PlayerInteractEntityEvent(Player who, Entity clickedEntity, EquipmentSlot hand) {
    super(who);
    this.clickedEntity = clickedEntity;
    this.hand = hand;
  }

  public Entity getRightClicked() { return clickedEntity; }
  public EquipmentSlot getHand() { return hand; }
  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
