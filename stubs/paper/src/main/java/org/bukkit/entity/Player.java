// Stand-in for Paper's API.
package org.bukkit.entity;

import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.*;

/** A connected player. */
public interface Player extends HumanEntity {
  boolean isOnline();
  void setResourcePack(UUID id, String url, byte[] hash, Component prompt, boolean force);
  void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
  <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);
  void playSound(Location location, Sound sound, float volume, float pitch);
}
