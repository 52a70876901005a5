// Stand-in for Paper's API.
package org.bukkit.entity;

import io.papermc.paper.entity.TeleportFlag;
import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

/** Any entity in a world. */
public interface Entity extends CommandSender, PersistentDataHolder {
  Location getLocation();
  double getX();
  double getY();
  double getZ();
  World getWorld();
  Chunk getChunk();
  UUID getUniqueId();
  EntityType getType();
  boolean teleport(Location location);
  boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);
  boolean teleport(Location location, TeleportFlag... teleportFlags);
  Vector getVelocity();
  void setVelocity(Vector velocity);
  void remove();
  boolean isValid();
  boolean isDead();
  List<Entity> getPassengers();
  boolean addPassenger(Entity passenger);
  boolean removePassenger(Entity passenger);
  Entity getVehicle();
  Set<String> getScoreboardTags();
  boolean addScoreboardTag(String tag);
  boolean removeScoreboardTag(String tag);
  int getFireTicks();
  void setFireTicks(int ticks);
  int getFreezeTicks();
  void setFreezeTicks(int ticks);
  int getMaxFreezeTicks();
  boolean isSilent();
  void setSilent(boolean flag);
  boolean isGlowing();
  void setGlowing(boolean flag);
  boolean isInvulnerable();
  void setInvulnerable(boolean flag);
  boolean hasGravity();
  void setGravity(boolean gravity);
  boolean isPersistent();
  void setPersistent(boolean persistent);
  boolean isInvisible();
  void setInvisible(boolean invisible);
  Component customName();
  void customName(Component customName);
  boolean isCustomNameVisible();
  void setCustomNameVisible(boolean flag);
}
