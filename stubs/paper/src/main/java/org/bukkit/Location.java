// Stand-in for Paper's API.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/** A position (with facing) in a world. */
public class Location implements Cloneable {
  /**
   * Held as a strong reference here, whereas Bukkit keeps a weak one and getWorld throws once that
   * world has been unloaded.
   */
  private World world;
  private double x;
  private double y;
  private double z;
  private float yaw;
  private float pitch;

  public Location(World world, double x, double y, double z) { this(world, x, y, z, 0.0F, 0.0F); }

  public Location(World world, double x, double y, double z, float yaw, float pitch) {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
    this.yaw = yaw;
    this.pitch = pitch;
  }

  public World getWorld() { return world; }
  public void setWorld(World world) { this.world = world; }
  public Chunk getChunk() { return world.getChunkAt(this); }
  public Block getBlock() { return world.getBlockAt(this); }
  public double getX() { return x; }
  public void setX(double x) { this.x = x; }
  public double getY() { return y; }
  public void setY(double y) { this.y = y; }
  public double getZ() { return z; }
  public void setZ(double z) { this.z = z; }
  public float getYaw() { return yaw; }
  public void setYaw(float yaw) { this.yaw = yaw; }
  public float getPitch() { return pitch; }
  public void setPitch(float pitch) { this.pitch = pitch; }
  public int getBlockX() { return (int) Math.floor(x); }
  public int getBlockY() { return (int) Math.floor(y); }
  public int getBlockZ() { return (int) Math.floor(z); }

  /** Unit vector of the facing given by yaw and pitch. */
  public Vector getDirection() {
    double yawRad = Math.toRadians(yaw);
    double pitchRad = Math.toRadians(pitch);
    double horizontal = Math.cos(pitchRad);
    return new Vector(-horizontal * Math.sin(yawRad), -Math.sin(pitchRad), horizontal * Math.cos(yawRad));
  }

  public Location add(double dx, double dy, double dz) {
    x += dx;
    y += dy;
    z += dz;
    return this;
  }

  public Location add(Vector vector) { return add(vector.getX(), vector.getY(), vector.getZ()); }
  public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }

  public double distanceSquared(Location other) {
    if (other == null) throw new IllegalArgumentException("Cannot measure distance to a null location");
    if (other.world == null || world == null) throw new IllegalArgumentException("Cannot measure distance to a null world");
    if (other.world != world) {
      throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + other.world.getName());
    }
    double dx = x - other.x;
    double dy = y - other.y;
    double dz = z - other.z;
    return dx * dx + dy * dy + dz * dz;
  }

  public Vector toVector() { return new Vector(x, y, z); }

  @Override public Location clone() {
    try {
      return (Location) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override public boolean equals(Object other) {
    return other instanceof Location that && that.world == world
        && Double.compare(that.x, x) == 0 && Double.compare(that.y, y) == 0 && Double.compare(that.z, z) == 0
        && Float.compare(that.yaw, yaw) == 0 && Float.compare(that.pitch, pitch) == 0;
  }

  @Override public int hashCode() {
    int hash = world == null ? 0 : world.hashCode();
    hash = 19 * hash + Double.hashCode(x);
    hash = 19 * hash + Double.hashCode(y);
    hash = 19 * hash + Double.hashCode(z);
    return 19 * (19 * hash + Float.hashCode(pitch)) + Float.hashCode(yaw);
  }

  @Override public String toString() {
    return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z
        + ",pitch=" + pitch + ",yaw=" + yaw + "}";
  }
}
