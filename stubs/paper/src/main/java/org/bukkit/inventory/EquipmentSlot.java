// Stand-in for Paper's API.
package org.bukkit.inventory;

/** Equipment slots. */
public enum EquipmentSlot {
  HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY, SADDLE
}
