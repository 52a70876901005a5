// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.util.*;
import java.util.function.Consumer;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.*;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.generator.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A world of blocks and entities. A chunk is generated through the world's ChunkGenerator (noise,
 * surface, bedrock, caves) the first time it is loaded or a block in it is read; reading a block
 * of an unloaded chunk loads it.
 */
public final class StandInWorld implements World {
  private static final BlockData AIR = StandInBlockData.create(Material.AIR);

  private final StandInServer server;
  private final String name;
  private final UUID uid;
  private final long seed;
  private final Environment environment;
  private final ChunkGenerator generator;
  private final BiomeProvider biomeProvider;
  private final int minHeight;
  private final int maxHeight;
  private final Map<Long, StandInChunk> chunks = new HashMap<>();
  private final Map<UUID, StandInEntity> entities = new LinkedHashMap<>();
  private final Map<GameRule<?>, Object> rules = new HashMap<>();
  private final StandInPdc pdc = new StandInPdc();
  private final Border border = new Border();
  private Location spawn;
  private long fullTime;
  private boolean storm;
  private boolean thundering;
  private boolean autoSave = true;

  StandInWorld(StandInServer server, WorldCreator creator) {
    this.server = server;
    this.name = creator.name();
    // Paper gives a new world a random UID saved with the world, but here the UID comes from the
    // name alone, so two worlds created with the same name get the same UID.
    this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    this.seed = creator.seed();
    this.environment = creator.environment();
    this.generator = creator.generator() != null ? creator.generator() : new FlatGenerator();
    this.minHeight = environment == Environment.NORMAL ? -64 : 0;
    this.maxHeight = environment == Environment.NORMAL ? 320 : 256;
    this.biomeProvider = creator.biomeProvider() != null ? creator.biomeProvider() : generator.getDefaultBiomeProvider(this);
    Location fixed = generator.getFixedSpawnLocation(this, new Random(seed));
    if (fixed != null) {
      spawn = fixed.clone();
      spawn.setWorld(this);
    }
  }

  StandInServer server() { return server; }

  private StandInChunk chunk(int x, int z) {
    return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xFFFFFFFFL), key -> new StandInChunk(this, x, z));
  }

  /** The chunk, loaded (and generated first if new). */
  StandInChunk loaded(int x, int z) {
    StandInChunk chunk = chunk(x, z);
    if (!chunk.loaded) load(chunk);
    return chunk;
  }

  void load(StandInChunk chunk) {
    boolean fresh = !chunk.generated;
    if (fresh) generate(chunk);
    if (chunk.loaded) return;
    chunk.loaded = true;
    server.getPluginManager().callEvent(new ChunkLoadEvent(chunk, fresh));
  }

  private void generate(StandInChunk chunk) {
    chunk.generated = true;
    StandInChunk.Data data = chunk.new Data();
    int x = chunk.getX();
    int z = chunk.getZ();
    Random random = new Random(seed ^ (x * 341873128712L + z * 132897987541L));
    // Vanilla noise shapes hills, caves and seas, but here the noise step is only a flat stone
    // slab from the world bottom up to y=62, laid before the generator's own generateNoise runs.
    if (generator.shouldGenerateNoise()) data.setRegion(0, minHeight, 0, 16, 63, 16, Material.STONE);
    generator.generateNoise(this, random, x, z, data);
    // Vanilla surface rules depend on the biome, but here every chunk gets the same dirt at y=60
    // to 62 capped with grass at y=63.
    if (generator.shouldGenerateSurface()) {
      data.setRegion(0, 60, 0, 16, 63, 16, Material.DIRT);
      data.setRegion(0, 63, 0, 16, 64, 16, Material.GRASS_BLOCK);
    }
    generator.generateSurface(this, random, x, z, data);
    // Vanilla bedrock is a jagged floor several blocks thick, but here it is one flat layer at the
    // minimum height.
    if (generator.shouldGenerateBedrock()) data.setRegion(0, minHeight, 0, 16, minHeight + 1, 16, Material.BEDROCK);
    generator.generateBedrock(this, random, x, z, data);
    // Vanilla caves, decorations, mobs and structures are never added and no BlockPopulator runs,
    // so only the generator's own hooks shape the chunk.
    generator.generateCaves(this, random, x, z, data);
  }

  BlockData data(int x, int y, int z) { BlockData data = loaded(x >> 4, z >> 4).get(x & 15, y, z & 15); return data == null ? AIR : data; }
  void setData(int x, int y, int z, BlockData data) { loaded(x >> 4, z >> 4).set(x & 15, y, z & 15, data); }

  /** Entities in loaded chunks. */
  List<StandInEntity> allEntities() {
    List<StandInEntity> result = new ArrayList<>();
    for (StandInEntity entity : entities.values()) {
      Location at = entity.location();
      StandInChunk chunk = chunks.get(((long) (at.getBlockX() >> 4) << 32) ^ ((at.getBlockZ() >> 4) & 0xFFFFFFFFL));
      if (entity instanceof StandInPlayer || chunk != null && chunk.loaded) result.add(entity);
    }
    return result;
  }

  /** Adds or re-places an entity, loading its chunk; around a player, the chunks within 2 (its view). */
  void add(StandInEntity entity) {
    int radius = entity instanceof StandInPlayer ? 2 : 0;
    for (int dx = -radius; dx <= radius; dx++) {
      for (int dz = -radius; dz <= radius; dz++) {
        loaded((entity.location().getBlockX() >> 4) + dx, (entity.location().getBlockZ() >> 4) + dz);
      }
    }
    entities.put(entity.getUniqueId(), entity);
  }

  void remove(StandInEntity entity) { entities.remove(entity.getUniqueId()); }
  @Override public String getName() { return name; }
  @Override public UUID getUID() { return uid; }
  @Override public Environment getEnvironment() { return environment; }
  @Override public long getSeed() { return seed; }
  @Override public int getMinHeight() { return minHeight; }
  @Override public int getMaxHeight() { return maxHeight; }
  @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
  @Override public Block getBlockAt(Location location) { return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()); }

  /** The highest block that is solid or liquid (motion blocking). */
  @Override public int getHighestBlockYAt(int x, int z) {
    for (int y = maxHeight - 1; y > minHeight; y--) {
      Material type = data(x, y, z).getMaterial();
      if (type.isSolid() || type == Material.WATER || type == Material.LAVA) return y;
    }
    return minHeight;
  }

  @Override public Block getHighestBlockAt(int x, int z) { return getBlockAt(x, getHighestBlockYAt(x, z), z); }
  /**
   * Without a provider from the creator or the generator, every position reads as plains instead
   * of a generated biome.
   */
  @Override public Biome getBiome(int x, int y, int z) { return biomeProvider == null ? Biome.PLAINS : biomeProvider.getBiome(this, x, y, z); }

  /** Loads the chunk, as Paper does. */
  @Override public Chunk getChunkAt(int x, int z) { return loaded(x, z); }
  @Override public Chunk getChunkAt(Location location) { return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4); }

  @Override public boolean isChunkLoaded(int x, int z) {
    StandInChunk chunk = chunks.get(((long) x << 32) ^ (z & 0xFFFFFFFFL));
    return chunk != null && chunk.loaded;
  }

  @Override public List<Player> getPlayers() {
    List<Player> result = new ArrayList<>();
    for (StandInEntity entity : entities.values()) if (entity instanceof Player player) result.add(player);
    return result;
  }

  @Override public List<Entity> getEntities() { return new ArrayList<>(allEntities()); }

  @Override public List<LivingEntity> getLivingEntities() {
    List<LivingEntity> result = new ArrayList<>();
    for (StandInEntity entity : allEntities()) if (entity instanceof LivingEntity living) result.add(living);
    return result;
  }

  @Override public Entity spawnEntity(Location location, EntityType type) {
    if (!type.isSpawnable() || type == EntityType.ITEM) throw new IllegalArgumentException("Cannot spawn an entity for " + type);
    StandInEntity entity = StandInEntity.create(server, type, at(location));
    entity.spawnIn(this);
    return entity;
  }

  @Override public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
    for (EntityType type : EntityType.values()) {
      if (type.getEntityClass() == clazz && type.isSpawnable()) {
        T entity = clazz.cast(StandInEntity.create(server, type, at(location)));
        if (function != null) function.accept(entity);
        ((StandInEntity) entity).spawnIn(this);
        return entity;
      }
    }
    throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
  }

  private Item dropItem(Location location, ItemStack item) {
    if (item == null || item.isEmpty()) throw new IllegalArgumentException("Cannot drop an empty ItemStack");
    return spawn(location, Item.class, dropped -> dropped.setItemStack(item));
  }

  /** Drops the item at the location (the stand-in adds no random offset). */
  @Override public Item dropItemNaturally(Location location, ItemStack item) { return dropItem(location, item); }
  private Location at(Location location) { Location copy = location.clone(); copy.setWorld(this); return copy; }

  @Override public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
  }

  @Override public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
      double offsetZ, double extra, T data) {
    // The offsets and extra are dropped, and no player receives particles; only the world name,
    // particle, location, count and data are handed to the server.
    server.particle(name, particle, location, count, data);
  }

  @Override public void playSound(Location location, Sound sound, float volume, float pitch) {
    // Volume and pitch are ignored, the location is cut to whole blocks, and no player hears
    // anything; the server only gets a text line.
    server.effect("sound " + sound.getKey().asString() + " at " + name + " " + location.getBlockX() + ","
        + location.getBlockY() + "," + location.getBlockZ());
  }

  @Override public Location getSpawnLocation() {
    if (spawn == null) spawn = new Location(this, 0, getHighestBlockYAt(0, 0) + 1, 0);
    return spawn.clone();
  }

  @Override public boolean setSpawnLocation(int x, int y, int z) { spawn = new Location(this, x, y, z); return true; }
  @Override public boolean setSpawnLocation(Location location) { spawn = at(location); return true; }
  @Override public void setAutoSave(boolean value) { autoSave = value; }

  @Override public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
    if (rule == null || newValue == null) return false;
    rules.put(rule, newValue);
    return true;
  }

  @Override public <T> T getGameRuleValue(GameRule<T> rule) { return rule.getType().cast(rules.getOrDefault(rule, rule.getDefaultValue())); }
  @Override public long getTime() { return Math.floorMod(fullTime, 24000L); }

  /** Sets the time of day, keeping the day count. */
  @Override public void setTime(long time) { fullTime += Math.floorMod(time - fullTime, 24000L); }
  @Override public boolean hasStorm() { return storm; }
  @Override public void setStorm(boolean hasStorm) { storm = hasStorm; }
  @Override public boolean isThundering() { return thundering; }
  @Override public void setThundering(boolean thundering) { this.thundering = thundering; }
  @Override public WorldBorder getWorldBorder() { return border; }
  @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

  @Override public String toString() {
    return "StandInWorld{name=" + name + "}";
  }

  /** The default world's terrain: bedrock at y=60, dirt, grass at y=63; spawn at 0,64,0. */
  static final class FlatGenerator extends ChunkGenerator {
    @Override public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
      chunkData.setRegion(0, 60, 0, 16, 61, 16, Material.BEDROCK);
      chunkData.setRegion(0, 61, 0, 16, 63, 16, Material.DIRT);
      chunkData.setRegion(0, 63, 0, 16, 64, 16, Material.GRASS_BLOCK);
    }

    @Override public Location getFixedSpawnLocation(World world, Random random) { return new Location(world, 0, 64, 0); }
  }

  /** The world border: a square around a center. */
  private final class Border implements WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    @Override public Location getCenter() { return new Location(StandInWorld.this, centerX, 0, centerZ); }

    @Override public void setCenter(double x, double z) {
      if (Math.abs(x) > 2.9999984E7 || Math.abs(z) > 2.9999984E7) {
        throw new IllegalArgumentException("center must be within +-2.9999984E7");
      }
      centerX = x;
      centerZ = z;
    }

    @Override public void setCenter(Location location) { setCenter(location.getX(), location.getZ()); }
    @Override public double getSize() { return size; }

    @Override public void setSize(double newSize) {
      if (newSize < 1.0 || newSize > 5.9999968E7) throw new IllegalArgumentException("newSize must be between 1.0D and 5.9999968E7D");
      size = newSize;
    }

    @Override public boolean isInside(Location location) {
      return Math.abs(location.getX() - centerX) <= size / 2 && Math.abs(location.getZ() - centerZ) <= size / 2;
    }
  }
}
