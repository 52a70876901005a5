// Stand-in for Paper's API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** An entity is damaged by another entity (listeners of EntityDamageEvent receive it too). */
public class EntityDamageByEntityEvent extends EntityDamageEvent {
  private final Entity damager;

  public EntityDamageByEntityEvent(Entity damager, Entity damagee, DamageCause cause, double damage) {
    super(damagee, cause, damage);
    this.damager = damager;
  }

  public Entity getDamager() { return damager; }
}
