// Stand-in for Paper's API.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.ExplosionResult;
import org.bukkit.block.*;
import org.bukkit.event.*;

/** A block explodes; the block list may be changed. */
public class BlockExplodeEvent extends BlockEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private final List<Block> blocks;
  private boolean cancel;

  /**
   * Ignores blockState, yield and result, which Paper's event keeps and returns through getters.
   */
  public BlockExplodeEvent(Block what, BlockState blockState, List<Block> blocks, float yield, ExplosionResult result) {
    super(what);
    this.blocks = blocks;
  }

  public List<Block> blockList() { return blocks; }
  @Override public boolean isCancelled() { return cancel; }
  @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
