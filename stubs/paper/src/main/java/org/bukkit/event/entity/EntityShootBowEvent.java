// Stand-in for Paper's API.
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

/** A living entity shoots a bow or crossbow. */
public class EntityShootBowEvent extends EntityEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private final ItemStack bow;
  private Entity projectile;
  private boolean cancelled;

  /**
   * The consumable, hand, force and consumeItem arguments are dropped, so unlike Paper this stub
   * has no getForce, getHand or getConsumable.
   */
  public EntityShootBowEvent(LivingEntity shooter, ItemStack bow, ItemStack consumable, Entity projectile,
      EquipmentSlot hand, float force, boolean consumeItem) {
    super(shooter);
    this.bow = bow;
    this.projectile = projectile;
  }

  @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
  public ItemStack getBow() { return bow; }
  public Entity getProjectile() { return projectile; }
  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
