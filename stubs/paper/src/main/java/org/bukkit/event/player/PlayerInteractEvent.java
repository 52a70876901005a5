// Stand-in for Paper's API.
package org.bukkit.event.player;

import org.bukkit.block.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.*;

/** A player clicks a block or the air. Cancelled means the block use is denied. */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private final Action action;
  private final ItemStack item;
  private final Block blockClicked;
  private final BlockFace blockFace;
  private final EquipmentSlot hand;
  private Result useClickedBlock;
  private Result useItemInHand;

  public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace, EquipmentSlot hand) {
    super(who);
    this.action = action;
    this.item = item;
    this.blockClicked = clickedBlock;
    this.blockFace = clickedFace;
    this.hand = hand;
    this.useItemInHand = Result.DEFAULT;
    this.useClickedBlock = clickedBlock == null ? Result.DENY : Result.ALLOW;
  }

  public Action getAction() { return action; }
  public ItemStack getItem() { return item; }
  public Block getClickedBlock() { return blockClicked; }
  public BlockFace getBlockFace() { return blockFace; }
  public EquipmentSlot getHand() { return hand; }
  public Result useInteractedBlock() { return useClickedBlock; }
  public void setUseInteractedBlock(Result useInteractedBlock) { this.useClickedBlock = useInteractedBlock; }
  public Result useItemInHand() { return useItemInHand; }
  public void setUseItemInHand(Result useItemInHand) { this.useItemInHand = useItemInHand; }
  @Override public boolean isCancelled() { return useInteractedBlock() == Result.DENY; }

  @Override public void setCancelled(boolean cancel) {
    setUseInteractedBlock(cancel ? Result.DENY : useInteractedBlock() == Result.DENY ? Result.DEFAULT : useInteractedBlock());
    setUseItemInHand(cancel ? Result.DENY : useItemInHand() == Result.DENY ? Result.DEFAULT : useItemInHand());
  }

  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
