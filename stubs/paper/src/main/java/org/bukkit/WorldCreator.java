// Stand-in for Paper's API.
package org.bukkit;

import org.bukkit.generator.*;

/** Settings for a world to create or load. */
public class WorldCreator {
  private final String name;
  private long seed = java.util.concurrent.ThreadLocalRandom.current().nextLong();
  private World.Environment environment = World.Environment.NORMAL;
  private boolean generateStructures = true;
  private ChunkGenerator generator;
  private BiomeProvider biomeProvider;

  public WorldCreator(String name) {
    if (name == null) throw new IllegalArgumentException("World name cannot be null");
    this.name = name;
  }

  public static WorldCreator name(String name) { return new WorldCreator(name); }
  public String name() { return name; }
  public long seed() { return seed; }
  public WorldCreator seed(long seed) { this.seed = seed; return this; }
  public World.Environment environment() { return environment; }
  public WorldCreator environment(World.Environment environment) { this.environment = environment; return this; }
  public boolean generateStructures() { return generateStructures; }
  public WorldCreator generateStructures(boolean generate) { this.generateStructures = generate; return this; }
  public ChunkGenerator generator() { return generator; }
  public WorldCreator generator(ChunkGenerator generator) { this.generator = generator; return this; }
  public BiomeProvider biomeProvider() { return biomeProvider; }
  public WorldCreator biomeProvider(BiomeProvider provider) { this.biomeProvider = provider; return this; }
  public World createWorld() { return Bukkit.createWorld(this); }
}
