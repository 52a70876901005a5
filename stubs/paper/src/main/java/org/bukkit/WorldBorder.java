// Stand-in for Paper's API.
package org.bukkit;

/** A world's border. */
public interface WorldBorder {
  Location getCenter();
  void setCenter(double x, double z);
  void setCenter(Location location);
  double getSize();
  void setSize(double newSize);
  boolean isInside(Location location);
}
