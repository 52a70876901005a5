// Stand-in for Paper's API.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.*;

/** An entity explodes; the block list may be changed. */
public class EntityExplodeEvent extends EntityEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private final Location location;
  private final List<Block> blocks;
  private boolean cancel;

  /**
   * The yield and result arguments are dropped here, while Paper keeps them for getYield and
   * getExplosionResult.
   */
  public EntityExplodeEvent(Entity what, Location location, List<Block> blocks, float yield, ExplosionResult result) {
    super(what);
    this.location = location;
    this.blocks = blocks;
  }

  public List<Block> blockList() { return blocks; }
  public Location getLocation() { return location.clone(); }
  @Override public boolean isCancelled() { return cancel; }
  @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
