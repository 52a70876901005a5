// Stand-in for Paper's API.
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.*;

/** Entity kinds. Every mob's class is a {@link Mob} type. */
public enum EntityType implements Keyed {
  ALLAY, ARMADILLO, AXOLOTL, BAT, BEE, BLAZE, BOGGED, BREEZE, CAMEL, CAMEL_HUSK, CAT, CAVE_SPIDER, CHICKEN, COD,
  COPPER_GOLEM, COW, CREAKING, CREEPER, DOLPHIN, DONKEY, DROWNED, ELDER_GUARDIAN, ENDER_DRAGON, ENDERMAN, ENDERMITE,
  EVOKER, FOX, FROG, GHAST, GIANT, GLOW_SQUID, GOAT, GUARDIAN, HAPPY_GHAST, HOGLIN, HORSE, HUSK, ILLUSIONER,
  IRON_GOLEM, LLAMA, MAGMA_CUBE, MOOSHROOM, MULE, NAUTILUS, OCELOT, PANDA, PARCHED, PARROT, PHANTOM, PIG, PIGLIN,
  PIGLIN_BRUTE, PILLAGER, POLAR_BEAR, PUFFERFISH, RABBIT, RAVAGER, SALMON, SHEEP, SHULKER, SILVERFISH, SKELETON,
  SKELETON_HORSE, SLIME, SNIFFER, SNOW_GOLEM, SPIDER, SQUID, STRAY, STRIDER, TADPOLE, TRADER_LLAMA, TROPICAL_FISH,
  TURTLE, VEX, VILLAGER, VINDICATOR, WANDERING_TRADER, WARDEN, WITCH, WITHER, WITHER_SKELETON, WOLF, ZOGLIN, ZOMBIE,
  ZOMBIE_HORSE, ZOMBIE_NAUTILUS, ZOMBIE_VILLAGER, ZOMBIFIED_PIGLIN,
  PLAYER(Player.class), ARMOR_STAND(LivingEntity.class), ITEM(Item.class), EXPERIENCE_ORB(ExperienceOrb.class),
  ITEM_DISPLAY(ItemDisplay.class), ARROW(Arrow.class), TRIDENT(Trident.class), SNOWBALL(Snowball.class),
  MARKER(Entity.class), UNKNOWN(null);

  private final Class<? extends Entity> entityClass;

  /**
   * Each kind built without a class gets Mob.class here; Paper gives each its own interface, such
   * as Zombie for ZOMBIE.
   */
  EntityType() { this(Mob.class); }
  EntityType(Class<? extends Entity> entityClass) { this.entityClass = entityClass; }

  /** The entity interface of this kind, or null for UNKNOWN. */
  public Class<? extends Entity> getEntityClass() { return entityClass; }
  public boolean isAlive() { return entityClass != null && LivingEntity.class.isAssignableFrom(entityClass); }
  public boolean isSpawnable() { return entityClass != null && entityClass != Player.class; }

  @Override public NamespacedKey getKey() {
    if (this == UNKNOWN) throw new IllegalArgumentException("UNKNOWN entity type has no key");
    return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
  }
}
