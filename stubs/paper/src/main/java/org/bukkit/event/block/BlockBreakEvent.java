// Stand-in for Paper's API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.*;

/** A player breaks a block. */
public class BlockBreakEvent extends BlockEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private final Player player;
  private boolean dropItems = true;
  private int exp;
  private boolean cancel;

  public BlockBreakEvent(Block theBlock, Player player) { super(theBlock); this.player = player; }
  public Player getPlayer() { return player; }
  public boolean isDropItems() { return dropItems; }
  public void setDropItems(boolean dropItems) { this.dropItems = dropItems; }
  public int getExpToDrop() { return exp; }
  public void setExpToDrop(int exp) { this.exp = exp; }
  @Override public boolean isCancelled() { return cancel; }
  @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
