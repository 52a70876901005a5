// Stand-in for Paper's API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.*;

/** An entity takes damage. */
public class EntityDamageEvent extends EntityEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private final DamageCause cause;
  private double damage;
  private boolean cancelled;

  public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) { super(damagee); this.cause = cause; this.damage = damage; }
  public DamageCause getCause() { return cause; }
  public double getDamage() { return damage; }
  public void setDamage(double damage) { this.damage = damage; }

  /** The damage after modifiers; the stand-in applies none. */
  public double getFinalDamage() { return damage; }
  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }

  /** Damage causes. */
  public enum DamageCause {
    ENTITY_ATTACK, PROJECTILE, FALL, FIRE, FREEZE, MAGIC, ENTITY_EXPLOSION, CUSTOM
  }
}
