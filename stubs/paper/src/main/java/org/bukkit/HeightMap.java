// Stand-in for Paper's API.
package org.bukkit;

/** Kinds of height map. */
public enum HeightMap {
  MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, OCEAN_FLOOR, OCEAN_FLOOR_WG, WORLD_SURFACE, WORLD_SURFACE_WG
}
