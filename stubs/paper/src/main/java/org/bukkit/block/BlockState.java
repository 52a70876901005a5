// Stand-in for Paper's API.
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.block.data.BlockData;

/** A snapshot of a block's type and data. */
public interface BlockState {
  Block getBlock();
  Material getType();
  BlockData getBlockData();
  World getWorld();
  Location getLocation();
}
