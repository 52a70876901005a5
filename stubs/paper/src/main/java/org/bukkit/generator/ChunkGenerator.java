// Stand-in for Paper's API.
package org.bukkit.generator;

import java.util.Random;
import org.bukkit.*;
import org.bukkit.block.Biome;
import org.bukkit.block.data.BlockData;

/**
 * Fills new chunks. The server runs, per chunk: noise, surface, bedrock and caves; for each step
 * the vanilla part runs when shouldGenerateX() is true, then this generator's generateX.
 */
public abstract class ChunkGenerator {
  public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
  }

  public void generateSurface(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
  }

  public void generateBedrock(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
  }

  public void generateCaves(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
  }

  public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) { return null; }

  public int getBaseHeight(WorldInfo worldInfo, Random random, int x, int z, HeightMap heightMap) {
    throw new UnsupportedOperationException("Not implemented");
  }

  public boolean canSpawn(World world, int x, int z) { return true; }
  public Location getFixedSpawnLocation(World world, Random random) { return null; }
  public boolean shouldGenerateNoise() { return false; }
  public boolean shouldGenerateSurface() { return false; }
  public boolean shouldGenerateBedrock() { return false; }
  public boolean shouldGenerateCaves() { return false; }
  public boolean shouldGenerateDecorations() { return false; }
  public boolean shouldGenerateMobs() { return false; }
  public boolean shouldGenerateStructures() { return false; }

  /** The blocks of one chunk while it is generated; x and z are 0..15. */
  public interface ChunkData {
    int getMinHeight();
    int getMaxHeight();
    Biome getBiome(int x, int y, int z);
    void setBlock(int x, int y, int z, Material material);
    void setBlock(int x, int y, int z, BlockData blockData);
    void setRegion(int xMin, int yMin, int zMin, int xMax, int yMax, int zMax, Material material);
    void setRegion(int xMin, int yMin, int zMin, int xMax, int yMax, int zMax, BlockData blockData);
    Material getType(int x, int y, int z);
    BlockData getBlockData(int x, int y, int z);
  }
}
