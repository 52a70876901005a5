// Stand-in for Paper's API.
package org.bukkit.attribute;

import java.util.Objects;
import org.bukkit.*;
import org.bukkit.inventory.EquipmentSlotGroup;

/** A keyed change to an attribute, active in a slot group. */
public class AttributeModifier implements Keyed {
  private final NamespacedKey key;
  private final double amount;
  private final Operation operation;
  private final EquipmentSlotGroup slot;

  public AttributeModifier(NamespacedKey key, double amount, Operation operation) { this(key, amount, operation, EquipmentSlotGroup.ANY); }

  public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
    // A null key or operation throws NullPointerException here, where Paper rejects each with
    // IllegalArgumentException.
    this.key = Objects.requireNonNull(key, "key");
    this.amount = amount;
    this.operation = Objects.requireNonNull(operation, "operation");
    this.slot = slot == null ? EquipmentSlotGroup.ANY : slot;
  }

  @Override public NamespacedKey getKey() { return key; }
  public double getAmount() { return amount; }
  public Operation getOperation() { return operation; }
  public EquipmentSlotGroup getSlotGroup() { return slot; }

  @Override public boolean equals(Object other) {
    return other instanceof AttributeModifier that && key.equals(that.key) && amount == that.amount
        && operation == that.operation && slot.equals(that.slot);
  }

  @Override public int hashCode() { return Objects.hash(key, amount, operation, slot); }

  @Override public String toString() {
    return "AttributeModifier{key=" + key + ", operation=" + operation + ", amount=" + amount + ", slot=" + slot + "}";
  }

  /** How the amount applies. */
  public enum Operation {
    ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1
  }
}
