// Stand-in for Paper's API.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

/** A launched entity. */
public interface Projectile extends Entity {
  ProjectileSource getShooter();
  void setShooter(ProjectileSource source);
}
