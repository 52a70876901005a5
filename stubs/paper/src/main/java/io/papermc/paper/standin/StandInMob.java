// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.util.UUID;
import com.destroystokyo.paper.entity.Pathfinder;
import org.bukkit.Location;
import org.bukkit.entity.*;

/** A mob: its target and path are plain state (no AI runs). */
public final class StandInMob extends StandInLiving implements Mob {
  private LivingEntity target;
  private final Path path = new Path();
  StandInMob(StandInServer server, EntityType type, Location at) { super(server, type, at, UUID.randomUUID()); }
  @Override public void setTarget(LivingEntity target) { this.target = target; }
  @Override public LivingEntity getTarget() { return target; }
  @Override public Pathfinder getPathfinder() { return path; }

  /** Where the mob was last told to walk, or null. */
  public Location pathDestination() { return path.destination == null ? null : path.destination.clone(); }

  /** Records the requested destination. */
  private final class Path implements Pathfinder {
    private Location destination;

    @Override public boolean moveTo(Location location) { return moveTo(location, 1.0); }
    @Override public boolean moveTo(Location location, double speed) { destination = location.clone(); return true; }
    @Override public void stopPathfinding() { destination = null; }
    @Override public boolean hasPath() { return destination != null; }
  }
}
