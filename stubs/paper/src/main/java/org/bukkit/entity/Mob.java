// Stand-in for Paper's API.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

/** A living entity with a target and a pathfinder. */
public interface Mob extends LivingEntity {
  void setTarget(LivingEntity target);
  LivingEntity getTarget();
  Pathfinder getPathfinder();
}
