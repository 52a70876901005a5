// Stand-in for Paper's API.
package org.bukkit.entity;

/** An experience orb. */
public interface ExperienceOrb extends Entity {
  int getExperience();
  void setExperience(int value);
}
