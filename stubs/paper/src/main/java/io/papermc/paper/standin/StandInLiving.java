// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.util.*;
import org.bukkit.*;
import org.bukkit.attribute.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.*;
import org.bukkit.util.Vector;

/** A living entity: health, attributes, effects and equipment. */
public class StandInLiving extends StandInEntity implements org.bukkit.entity.LivingEntity {
  private final Map<Attribute, Attr> attributes = new HashMap<>();
  private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
  final StandInInventory.PlayerInv equipment;
  private double health;
  private boolean removeWhenFarAway = true;
  private boolean canPickupItems;
  private boolean collidable = true;
  private Entity lastDamager;

  StandInLiving(StandInServer server, EntityType type, Location at, UUID uuid) {
    super(server, type, at, uuid);
    this.equipment = new StandInInventory.PlayerInv(this instanceof HumanEntity human ? human : null);
    this.health = getMaxHealth();
  }

  /** The base value a new entity of this kind has. */
  double baseValue(Attribute attribute) { return StandInKeyed.defaultValue(attribute); }
  double getMaxHealth() { return getAttribute(Attribute.MAX_HEALTH).getValue(); }
  @Override public double getHealth() { return health; }

  /** Health must lie between 0 and the max health. */
  @Override public void setHealth(double health) {
    double max = getMaxHealth();
    if (health < 0 || health > max) {
      throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + max
          + ". (attribute base value: " + getAttribute(Attribute.MAX_HEALTH).getBaseValue() + ")");
    }
    this.health = health;
  }

  @Override public boolean isDead() { return super.isDead() || health <= 0; }
  @Override public void damage(double amount) { damage(amount, null); }

  /** Takes the amount off health (no armour or other rules); invulnerable entities take none. */
  @Override public void damage(double amount, Entity source) {
    if (isInvulnerable()) return;
    health = Math.max(0, health - amount);
    lastDamager = source;
  }

  /** The entity that damaged this one last through damage(amount, source). */
  public Entity lastDamager() { return lastDamager; }
  /**
   * Any attribute is created on first request here, so this never returns null; Paper returns null
   * for an attribute the entity type lacks.
   */
  @Override public AttributeInstance getAttribute(Attribute attribute) { return attributes.computeIfAbsent(attribute, Attr::new); }
  /**
   * Any new effect replaces the stored one of its type, and true is always returned; Paper keeps a
   * stronger existing effect under vanilla rules.
   */
  @Override public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); return true; }
  @Override public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
  @Override public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
  @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
  @Override public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
  @Override public EntityEquipment getEquipment() { return equipment; }
  @Override public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
  @Override public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }
  @Override public boolean getCanPickupItems() { return canPickupItems; }
  @Override public void setCanPickupItems(boolean pickup) { canPickupItems = pickup; }
  @Override public boolean isCollidable() { return collidable; }
  @Override public void setCollidable(boolean collidable) { this.collidable = collidable; }
  /**
   * Every type other than the player gets 0.85; on Paper each entity type has its own eye height,
   * which also changes with pose.
   */
  double getEyeHeight() { return getType() == EntityType.PLAYER ? 1.62 : 0.85; }
  @Override public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }

  /** Steps along the look direction from the eyes; the first block that is not air or liquid. */
  @Override public Block getTargetBlockExact(int maxDistance) {
    Location eye = getEyeLocation();
    Vector direction = eye.getDirection();
    for (double distance = 0; distance <= maxDistance; distance += 0.05) {
      Block block = world.getBlockAt((int) Math.floor(eye.getX() + direction.getX() * distance),
          (int) Math.floor(eye.getY() + direction.getY() * distance),
          (int) Math.floor(eye.getZ() + direction.getZ() * distance));
      Material type = block.getType();
      if (!type.isAir() && type != Material.WATER && type != Material.LAVA) return block;
    }
    return null;
  }

  /** One attribute: base value plus modifiers (add, then scalar, then multiply). */
  final class Attr implements AttributeInstance {
    private final Attribute attribute;
    private final Map<NamespacedKey, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double base;

    /**
     * Unless a subclass overrides baseValue, every entity type starts from the attribute's single
     * default; on Paper each type has its own base values.
     */
    Attr(Attribute attribute) { this.attribute = attribute; this.base = baseValue(attribute); }
    @Override public Attribute getAttribute() { return attribute; }
    @Override public double getBaseValue() { return base; }

    @Override public void setBaseValue(double value) {
      base = value;
      if (attribute == Attribute.MAX_HEALTH && health > getValue()) health = getValue();
    }

    @Override public Collection<AttributeModifier> getModifiers() { return List.copyOf(modifiers.values()); }

    @Override public void addModifier(AttributeModifier modifier) {
      if (modifiers.containsKey(modifier.getKey())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
      modifiers.put(modifier.getKey(), modifier);
    }

    @Override public void removeModifier(AttributeModifier modifier) { modifiers.remove(modifier.getKey()); }

    @Override public double getValue() {
      double value = base;
      for (AttributeModifier modifier : modifiers.values()) {
        if (modifier.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += modifier.getAmount();
      }
      double result = value;
      for (AttributeModifier modifier : modifiers.values()) {
        if (modifier.getOperation() == AttributeModifier.Operation.ADD_SCALAR) result += value * modifier.getAmount();
      }
      for (AttributeModifier modifier : modifiers.values()) {
        if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) result *= 1 + modifier.getAmount();
      }
      // The result is not clamped here; Paper keeps each value inside the attribute's range, so
      // max health never drops below 1.
      return result;
    }

    @Override public double getDefaultValue() { return baseValue(attribute); }
  }
}
