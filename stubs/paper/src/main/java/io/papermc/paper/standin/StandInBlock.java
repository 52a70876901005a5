// Stand-in for the Paper server.
package io.papermc.paper.standin;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.BlockData;

/** A block position; every read and write goes to the world (loading the chunk). */
public record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
  @Override public Material getType() { return world.data(x, y, z).getMaterial(); }
  @Override public void setType(Material type) { setType(type, true); }
  /**
   * applyPhysics is ignored: the data is written straight to the world and no neighbour is
   * updated, while Paper runs physics updates when it is true.
   */
  @Override public void setType(Material type, boolean applyPhysics) { world.setData(x, y, z, StandInBlockData.create(type)); }
  @Override public BlockData getBlockData() { return world.data(x, y, z).clone(); }
  @Override public void setBlockData(BlockData data) { setBlockData(data, true); }
  /**
   * applyPhysics is ignored here as well.
   */
  @Override public void setBlockData(BlockData data, boolean applyPhysics) { world.setData(x, y, z, data.clone()); }
  @Override public BlockState getState() { return new State(this, getBlockData()); }
  @Override public World getWorld() { return world; }
  @Override public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
  @Override public int getX() { return x; }
  @Override public int getY() { return y; }
  @Override public int getZ() { return z; }
  @Override public Location getLocation() { return new Location(world, x, y, z); }
  @Override public Block getRelative(int modX, int modY, int modZ) { return new StandInBlock(world, x + modX, y + modY, z + modZ); }
  @Override public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
  @Override public boolean isEmpty() { return getType().isAir(); }
  @Override public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }

  /** No collision: air and the non-solid blocks (plants, torches, liquids ...). */
  @Override public boolean isPassable() { return !getType().isSolid(); }
  @Override public Biome getBiome() { return world.getBiome(x, y, z); }

  @Override public String toString() {
    return "Block{" + world.getName() + "," + x + "," + y + "," + z + "=" + getType() + "}";
  }

  /** A snapshot of a block. */
  record State(Block getBlock, BlockData data) implements BlockState {
    @Override public Material getType() { return data.getMaterial(); }
    @Override public BlockData getBlockData() { return data.clone(); }
    @Override public World getWorld() { return getBlock.getWorld(); }
    @Override public Location getLocation() { return getBlock.getLocation(); }
  }
}
