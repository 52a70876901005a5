// Stand-in for Paper's API.
package org.bukkit.event.block;

import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.event.*;

/** A note block plays. */
public class NotePlayEvent extends BlockEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private Instrument instrument;
  private Note note;
  private boolean cancelled;

  public NotePlayEvent(Block block, Instrument instrument, Note note) { super(block); this.instrument = instrument; this.note = note; }
  public Instrument getInstrument() { return instrument; }
  public Note getNote() { return note; }
  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
