// Stand-in for Paper's API.
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.*;

/** A projectile is launched. */
public class ProjectileLaunchEvent extends EntityEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private boolean cancelled;

  public ProjectileLaunchEvent(Entity what) { super(what); }
  @Override public Projectile getEntity() { return (Projectile) entity; }
  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
