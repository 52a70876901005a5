// Stand-in for Paper's API.
package org.bukkit.event.entity;

import org.bukkit.entity.*;

/** An entity targets a living entity (listeners of EntityTargetEvent receive it too). */
public class EntityTargetLivingEntityEvent extends EntityTargetEvent {
  public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target, TargetReason reason) { super(entity, target, reason); }
  @Override public LivingEntity getTarget() { return (LivingEntity) super.getTarget(); }
}
