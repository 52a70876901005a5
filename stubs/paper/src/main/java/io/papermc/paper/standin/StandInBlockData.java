// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.util.*;
import org.bukkit.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.NoteBlock;

/** Block data: a material, plus the note block's state for note blocks. */
public class StandInBlockData implements BlockData {
  protected final Material material;

  protected StandInBlockData(Material material) { this.material = material; }

  /** New block data of a block material (note blocks get their state). */
  public static StandInBlockData create(Material material) {
    if (!material.isBlock()) throw new IllegalArgumentException("Cannot get data for not block " + material);
    // Only note blocks carry state; any other material gets bare data whose string is just its
    // key, while Paper gives each block its own state type with properties.
    return material == Material.NOTE_BLOCK ? new NoteBlockData() : new StandInBlockData(material);
  }

  @Override public Material getMaterial() { return material; }
  protected String properties() { return ""; }
  @Override public String getAsString() { return material.getKey().asString() + properties(); }

  @Override public StandInBlockData clone() {
    try {
      return (StandInBlockData) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override public boolean equals(Object other) { return other instanceof StandInBlockData that && that.getAsString().equals(getAsString()); }
  @Override public int hashCode() { return getAsString().hashCode(); }

  @Override public String toString() {
    return "BlockData{" + getAsString() + "}";
  }

  /** Note block state: instrument (default harp), note 0-24 and powered. */
  static final class NoteBlockData extends StandInBlockData implements NoteBlock {
    private Instrument instrument = Instrument.PIANO;
    private Note note = new Note(0);
    private boolean powered;

    NoteBlockData() { super(Material.NOTE_BLOCK); }
    @Override public Instrument getInstrument() { return instrument; }
    @Override public void setInstrument(Instrument instrument) { this.instrument = Objects.requireNonNull(instrument, "instrument"); }
    @Override public Note getNote() { return note; }
    @Override public void setNote(Note note) { this.note = Objects.requireNonNull(note, "note"); }
    @Override public boolean isPowered() { return powered; }
    @Override public void setPowered(boolean powered) { this.powered = powered; }

    @Override protected String properties() {
      String name = switch (instrument) {
        case PIANO -> "harp";
        case BASS_DRUM -> "basedrum";
        case SNARE_DRUM -> "snare";
        case STICKS -> "hat";
        case BASS_GUITAR -> "bass";
        default -> instrument.name().toLowerCase(Locale.ROOT);
      };
      return "[instrument=" + name + ",note=" + note.getId() + ",powered=" + powered + "]";
    }
  }
}
