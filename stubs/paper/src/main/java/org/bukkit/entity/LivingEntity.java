// Stand-in for Paper's API.
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.Location;
import org.bukkit.attribute.*;
import org.bukkit.block.Block;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.*;
import org.bukkit.projectiles.ProjectileSource;

/** An entity with health, attributes and effects. */
public interface LivingEntity extends Entity, ProjectileSource {
  double getHealth();
  void setHealth(double health);
  void damage(double amount);
  void damage(double amount, Entity source);
  AttributeInstance getAttribute(Attribute attribute);
  boolean addPotionEffect(PotionEffect effect);
  PotionEffect getPotionEffect(PotionEffectType type);
  boolean hasPotionEffect(PotionEffectType type);
  void removePotionEffect(PotionEffectType type);
  Collection<PotionEffect> getActivePotionEffects();
  EntityEquipment getEquipment();
  boolean getRemoveWhenFarAway();
  void setRemoveWhenFarAway(boolean remove);
  boolean getCanPickupItems();
  void setCanPickupItems(boolean pickup);
  boolean isCollidable();
  void setCollidable(boolean collidable);
  Location getEyeLocation();

  /** The first non-air block along the look direction within maxDistance, or null. */
  Block getTargetBlockExact(int maxDistance);
}
