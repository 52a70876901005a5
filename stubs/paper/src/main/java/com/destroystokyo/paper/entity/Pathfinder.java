// Stand-in for Paper's API.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;

/** A mob's pathfinder. */
public interface Pathfinder {
  boolean moveTo(Location location);
  boolean moveTo(Location location, double speed);
  void stopPathfinding();
  boolean hasPath();
}
