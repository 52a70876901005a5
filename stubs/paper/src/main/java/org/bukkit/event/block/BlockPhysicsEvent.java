// Stand-in for Paper's API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.*;

/** A block is about to update its state from a neighbour change. */
public class BlockPhysicsEvent extends BlockEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private final BlockData changed;
  private boolean cancel;

  public BlockPhysicsEvent(Block block, BlockData changed) { super(block); this.changed = changed; }
  public BlockData getChangedBlockData() { return changed.clone(); }
  @Override public boolean isCancelled() { return cancel; }
  @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
