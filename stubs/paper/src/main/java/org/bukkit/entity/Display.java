// Stand-in for Paper's API.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

/** A display entity. */
public interface Display extends Entity {
  Transformation getTransformation();
  void setTransformation(Transformation transformation);
  int getInterpolationDuration();
  void setInterpolationDuration(int duration);
  int getTeleportDuration();
  void setTeleportDuration(int duration);
  float getViewRange();
  void setViewRange(float range);
  float getShadowRadius();
  void setShadowRadius(float radius);
  float getShadowStrength();
  void setShadowStrength(float strength);
  Billboard getBillboard();
  void setBillboard(Billboard billboard);

  /** How the display turns towards the viewer. */
  enum Billboard {
    FIXED, VERTICAL, HORIZONTAL, CENTER
  }
}
