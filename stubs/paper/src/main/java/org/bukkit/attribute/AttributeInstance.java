// Stand-in for Paper's API.
package org.bukkit.attribute;

import java.util.Collection;

/** An attribute's base value and modifiers on one entity. */
public interface AttributeInstance {
  Attribute getAttribute();
  double getBaseValue();
  void setBaseValue(double value);
  Collection<AttributeModifier> getModifiers();
  void addModifier(AttributeModifier modifier);
  void removeModifier(AttributeModifier modifier);

  /** Base value with the modifiers applied. */
  double getValue();
  double getDefaultValue();
}
