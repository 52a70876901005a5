// Stand-in for Paper's API.
package org.bukkit;

import java.util.List;
import java.util.function.Consumer;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataHolder;

/** A world of blocks and entities. */
public interface World extends WorldInfo, PersistentDataHolder {
  Block getBlockAt(int x, int y, int z);
  Block getBlockAt(Location location);
  Block getHighestBlockAt(int x, int z);
  int getHighestBlockYAt(int x, int z);
  Biome getBiome(int x, int y, int z);
  Chunk getChunkAt(int x, int z);
  Chunk getChunkAt(Location location);
  boolean isChunkLoaded(int x, int z);
  List<Player> getPlayers();
  List<Entity> getEntities();
  List<LivingEntity> getLivingEntities();
  Entity spawnEntity(Location location, EntityType type);
  <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
  Item dropItemNaturally(Location location, ItemStack item);
  void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
  <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);
  void playSound(Location location, Sound sound, float volume, float pitch);
  Location getSpawnLocation();
  boolean setSpawnLocation(int x, int y, int z);
  boolean setSpawnLocation(Location location);
  void setAutoSave(boolean value);
  <T> boolean setGameRule(GameRule<T> rule, T newValue);
  <T> T getGameRuleValue(GameRule<T> rule);
  long getTime();
  void setTime(long time);
  boolean hasStorm();
  void setStorm(boolean hasStorm);
  boolean isThundering();
  void setThundering(boolean thundering);
  WorldBorder getWorldBorder();

  /** The kind of dimension. */
  enum Environment {
    NORMAL, NETHER, THE_END, CUSTOM
  }
}
