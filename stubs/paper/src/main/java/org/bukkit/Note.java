// Stand-in for Paper's API.
package org.bukkit;

/** A note block pitch, 0 to 24. */
public class Note {
  private final byte note;

  public Note(int note) {
    if (note < 0 || note > 24) throw new IllegalArgumentException("The note value has to be between 0 and 24.");
    this.note = (byte) note;
  }

  public byte getId() { return note; }
  @Override public boolean equals(Object other) { return other instanceof Note that && that.note == note; }
  @Override public int hashCode() { return note; }

  @Override public String toString() {
    // Paper prints the tone letter here, not the raw id.
    return "Note{" + note + "}";
  }
}
