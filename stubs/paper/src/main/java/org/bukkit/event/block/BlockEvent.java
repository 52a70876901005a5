// Stand-in for Paper's API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/** An event about a block. */
public abstract class BlockEvent extends Event {
  protected Block block;

  protected BlockEvent(Block theBlock) { this.block = theBlock; }
  public final Block getBlock() { return block; }
}
