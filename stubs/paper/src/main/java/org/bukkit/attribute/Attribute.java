// Stand-in for Paper's API.
package org.bukkit.attribute;

import io.papermc.paper.standin.StandInKeyed;
import org.bukkit.Keyed;

/** Entity attributes. */
public interface Attribute extends Keyed {
  Attribute ARMOR = StandInKeyed.attribute("armor", 0.0);
  Attribute ARMOR_TOUGHNESS = StandInKeyed.attribute("armor_toughness", 0.0);
  Attribute ATTACK_DAMAGE = StandInKeyed.attribute("attack_damage", 2.0);
  Attribute ATTACK_KNOCKBACK = StandInKeyed.attribute("attack_knockback", 0.0);
  Attribute ATTACK_SPEED = StandInKeyed.attribute("attack_speed", 4.0);
  Attribute FOLLOW_RANGE = StandInKeyed.attribute("follow_range", 32.0);
  Attribute KNOCKBACK_RESISTANCE = StandInKeyed.attribute("knockback_resistance", 0.0);
  Attribute LUCK = StandInKeyed.attribute("luck", 0.0);
  Attribute MAX_HEALTH = StandInKeyed.attribute("max_health", 20.0);
  Attribute MOVEMENT_SPEED = StandInKeyed.attribute("movement_speed", 0.7);
  Attribute SCALE = StandInKeyed.attribute("scale", 1.0);
  Attribute STEP_HEIGHT = StandInKeyed.attribute("step_height", 0.6);
}
