// Stand-in for Paper's API.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.HandlerList;

/** A chunk is about to be unloaded. */
public class ChunkUnloadEvent extends ChunkEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  public ChunkUnloadEvent(Chunk chunk) { this(chunk, true); }
  public ChunkUnloadEvent(Chunk chunk, boolean save) { super(chunk); }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
