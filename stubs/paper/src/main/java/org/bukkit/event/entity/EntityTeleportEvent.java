// Stand-in for Paper's API.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.*;

/** A non-player entity teleports on its own (endermen, shulkers, ...). */
public class EntityTeleportEvent extends EntityEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private boolean cancel;
  private Location from;
  private Location to;

  public EntityTeleportEvent(Entity what, Location from, Location to) { super(what); this.from = from; this.to = to; }
  public Location getFrom() { return from; }
  public void setFrom(Location from) { this.from = from; }
  public Location getTo() { return to; }
  public void setTo(Location to) { this.to = to; }
  @Override public boolean isCancelled() { return cancel; }
  @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
