// Stand-in for Paper's API.
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.block.data.BlockData;

/** One block position of a world; reads and writes go to the world. */
public interface Block {
  Material getType();
  void setType(Material type);
  void setType(Material type, boolean applyPhysics);
  BlockData getBlockData();
  void setBlockData(BlockData data);
  void setBlockData(BlockData data, boolean applyPhysics);
  BlockState getState();
  World getWorld();
  Chunk getChunk();
  int getX();
  int getY();
  int getZ();
  Location getLocation();
  Block getRelative(int modX, int modY, int modZ);
  Block getRelative(BlockFace face);
  boolean isEmpty();
  boolean isLiquid();
  boolean isPassable();
  Biome getBiome();
}
