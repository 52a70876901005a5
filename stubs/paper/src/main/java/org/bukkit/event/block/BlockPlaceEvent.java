// Stand-in for Paper's API.
package org.bukkit.event.block;

import org.bukkit.block.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

/** A player places a block (the block already holds the new state). */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private final ItemStack itemInHand;
  private final Player player;
  private final EquipmentSlot hand;
  private boolean cancel;

  /**
   * Ignores replacedBlockState, placedAgainst and canBuild, which Paper's event keeps and returns
   * through getters.
   */
  public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, ItemStack itemInHand,
      Player thePlayer, boolean canBuild, EquipmentSlot hand) {
    super(placedBlock);
    this.itemInHand = itemInHand;
    this.player = thePlayer;
    this.hand = hand;
  }

  public Player getPlayer() { return player; }
  public Block getBlockPlaced() { return getBlock(); }
  public ItemStack getItemInHand() { return itemInHand; }
  public EquipmentSlot getHand() { return hand; }
  @Override public boolean isCancelled() { return cancel; }
  @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
