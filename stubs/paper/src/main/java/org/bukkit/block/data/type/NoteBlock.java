// Stand-in for Paper's API.
package org.bukkit.block.data.type;

import org.bukkit.*;
import org.bukkit.block.data.Powerable;

/** Note block state: instrument, note and powered. */
public interface NoteBlock extends Powerable {
  Instrument getInstrument();
  void setInstrument(Instrument instrument);
  Note getNote();
  void setNote(Note note);
}
