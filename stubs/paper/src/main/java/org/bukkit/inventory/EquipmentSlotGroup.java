// Stand-in for Paper's API.
package org.bukkit.inventory;

import java.util.*;
import java.util.function.Predicate;

/** A set of equipment slots in which an attribute modifier is active. */
public final class EquipmentSlotGroup implements Predicate<EquipmentSlot> {
  private static final Map<String, EquipmentSlotGroup> BY_NAME = new HashMap<>();
  public static final EquipmentSlotGroup ANY = get("any", slot -> true, EquipmentSlot.HAND);
  public static final EquipmentSlotGroup MAINHAND = get(EquipmentSlot.HAND, "mainhand");
  public static final EquipmentSlotGroup OFFHAND = get(EquipmentSlot.OFF_HAND, "offhand");
  public static final EquipmentSlotGroup HAND = get("hand",
      slot -> slot == EquipmentSlot.HAND || slot == EquipmentSlot.OFF_HAND, EquipmentSlot.HAND);
  public static final EquipmentSlotGroup FEET = get(EquipmentSlot.FEET, "feet");
  public static final EquipmentSlotGroup LEGS = get(EquipmentSlot.LEGS, "legs");
  public static final EquipmentSlotGroup CHEST = get(EquipmentSlot.CHEST, "chest");
  public static final EquipmentSlotGroup HEAD = get(EquipmentSlot.HEAD, "head");
  public static final EquipmentSlotGroup ARMOR = get("armor", slot -> slot == EquipmentSlot.FEET
      || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.CHEST || slot == EquipmentSlot.HEAD
      || slot == EquipmentSlot.BODY, EquipmentSlot.CHEST);
  public static final EquipmentSlotGroup BODY = get(EquipmentSlot.BODY, "body");

  private final String key;
  private final Predicate<EquipmentSlot> predicate;
  private final EquipmentSlot example;

  private EquipmentSlotGroup(String key, Predicate<EquipmentSlot> predicate, EquipmentSlot example) {
    this.key = key;
    this.predicate = predicate;
    this.example = example;
  }

  private static EquipmentSlotGroup get(EquipmentSlot slot, String key) { return get(key, candidate -> candidate == slot, slot); }

  private static EquipmentSlotGroup get(String key, Predicate<EquipmentSlot> predicate, EquipmentSlot example) {
    EquipmentSlotGroup group = new EquipmentSlotGroup(key, predicate, example);
    BY_NAME.put(key, group);
    return group;
  }

  /**
   * A null name throws NullPointerException from toLowerCase in this stub, while Paper checks it
   * first and throws IllegalArgumentException; an unknown name gives null in both.
   */
  public static EquipmentSlotGroup getByName(String name) { return BY_NAME.get(name.toLowerCase(Locale.ROOT)); }
  @Override public boolean test(EquipmentSlot slot) { return predicate.test(slot); }
  public EquipmentSlot getExample() { return example; }
  @Override public String toString() { return key; }
}
