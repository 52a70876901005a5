// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.util.*;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.generator.ChunkGenerator;

/** A chunk's blocks, kept in 16x16x16 sections; null stands for air. */
public final class StandInChunk implements Chunk {
  private final StandInWorld world;
  private final int x;
  private final int z;
  private final BlockData[][] sections;
  boolean generated;
  boolean loaded;

  StandInChunk(StandInWorld world, int x, int z) {
    this.world = world;
    this.x = x;
    this.z = z;
    this.sections = new BlockData[(world.getMaxHeight() - world.getMinHeight()) >> 4][];
  }

  BlockData get(int localX, int y, int localZ) {
    if (y < world.getMinHeight() || y >= world.getMaxHeight()) return null;
    BlockData[] section = sections[(y - world.getMinHeight()) >> 4];
    return section == null ? null : section[index(localX, y, localZ)];
  }

  void set(int localX, int y, int localZ, BlockData data) {
    if (y < world.getMinHeight() || y >= world.getMaxHeight()) return;
    int s = (y - world.getMinHeight()) >> 4;
    if (sections[s] == null) {
      if (data == null) return;
      sections[s] = new BlockData[4096];
    }
    sections[s][index(localX, y, localZ)] = data == null || data.getMaterial() == Material.AIR ? null : data;
  }

  private int index(int localX, int y, int localZ) { return ((y - world.getMinHeight()) & 15) << 8 | (localZ & 15) << 4 | (localX & 15); }
  @Override public int getX() { return x; }
  @Override public int getZ() { return z; }
  @Override public World getWorld() { return world; }
  @Override public Block getBlock(int localX, int y, int localZ) { return world.getBlockAt((x << 4) + (localX & 15), y, (z << 4) + (localZ & 15)); }

  @Override public Entity[] getEntities() {
    // An unloaded chunk yields no entities here, while Paper loads the chunk for the call and
    // returns its entities.
    if (!loaded) return new Entity[0];
    List<Entity> result = new ArrayList<>();
    for (StandInEntity entity : world.allEntities()) {
      if (entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z) result.add(entity);
    }
    return result.toArray(new Entity[0]);
  }

  @Override public boolean isLoaded() { return loaded; }
  @Override public boolean isGenerated() { return generated; }
  @Override public boolean load() { return load(true); }

  /** Loads (generating first when needed and allowed), firing ChunkLoadEvent. */
  @Override public boolean load(boolean generate) {
    if (!generated && !generate) return false;
    world.load(this);
    return true;
  }

  @Override public boolean unload() { return unload(true); }

  /** Fires ChunkUnloadEvent and unloads; its entities stay stored and return when it loads again. */
  @Override public boolean unload(boolean save) {
    if (!loaded) return true;
    world.server().getPluginManager().callEvent(new ChunkUnloadEvent(this, save));
    loaded = false;
    return true;
  }

  @Override public String toString() {
    return "Chunk{" + world.getName() + "," + x + "," + z + "}";
  }

  /** The chunk's blocks as a generator sees them (local x and z). */
  final class Data implements ChunkGenerator.ChunkData {
    @Override public int getMinHeight() { return world.getMinHeight(); }
    @Override public int getMaxHeight() { return world.getMaxHeight(); }
    @Override public Biome getBiome(int localX, int y, int localZ) { return world.getBiome((x << 4) + localX, y, (z << 4) + localZ); }

    @Override public void setBlock(int localX, int y, int localZ, Material material) {
      setBlock(localX, y, localZ, StandInBlockData.create(material));
    }

    @Override public void setBlock(int localX, int y, int localZ, BlockData blockData) {
      if (localX < 0 || localX > 15 || localZ < 0 || localZ > 15) return;
      set(localX, y, localZ, blockData.clone());
    }

    @Override public void setRegion(int xMin, int yMin, int zMin, int xMax, int yMax, int zMax, Material material) {
      setRegion(xMin, yMin, zMin, xMax, yMax, zMax, StandInBlockData.create(material));
    }

    /** Fills [min, max) on each axis, clipped to the chunk and the world height. */
    @Override public void setRegion(int xMin, int yMin, int zMin, int xMax, int yMax, int zMax, BlockData blockData) {
      BlockData shared = blockData.clone();
      for (int bx = Math.max(0, xMin); bx < Math.min(16, xMax); bx++) {
        for (int by = Math.max(getMinHeight(), yMin); by < Math.min(getMaxHeight(), yMax); by++) {
          for (int bz = Math.max(0, zMin); bz < Math.min(16, zMax); bz++) set(bx, by, bz, shared);
        }
      }
    }

    @Override public Material getType(int localX, int y, int localZ) {
      BlockData data = get(localX, y, localZ);
      return data == null ? Material.AIR : data.getMaterial();
    }

    @Override public BlockData getBlockData(int localX, int y, int localZ) {
      BlockData data = get(localX, y, localZ);
      return data == null ? StandInBlockData.create(Material.AIR) : data.clone();
    }
  }
}
