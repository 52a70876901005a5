// Stand-in for Paper's API.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/** A 16x16 column of a world. */
public interface Chunk {
  int getX();
  int getZ();
  World getWorld();
  Block getBlock(int x, int y, int z);
  Entity[] getEntities();
  boolean isLoaded();
  boolean isGenerated();
  boolean load();
  boolean load(boolean generate);
  boolean unload();
  boolean unload(boolean save);
}
