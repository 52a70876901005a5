// Stand-in for Paper's API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.*;

/** An entity picks (or drops) a target. */
public class EntityTargetEvent extends EntityEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private Entity target;
  private final TargetReason reason;
  private boolean cancel;

  public EntityTargetEvent(Entity entity, Entity target, TargetReason reason) { super(entity); this.target = target; this.reason = reason; }
  public Entity getTarget() { return target; }
  public void setTarget(Entity target) { this.target = target; }
  public TargetReason getReason() { return reason; }
  @Override public boolean isCancelled() { return cancel; }
  @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }

  /** Why the target changed. */
  public enum TargetReason {
    /**
     * Only some of Paper's target reasons are listed here; Paper's enum has many more.
     */
    TARGET_DIED, CLOSEST_PLAYER, TARGET_ATTACKED_ENTITY, FORGOT_TARGET, CUSTOM, UNKNOWN
  }
}
