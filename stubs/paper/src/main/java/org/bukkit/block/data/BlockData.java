// Stand-in for Paper's API.
package org.bukkit.block.data;

import org.bukkit.Material;

/** A block's type with its state properties. */
public interface BlockData extends Cloneable {
  Material getMaterial();

  /** For example "minecraft:note_block[instrument=harp,note=0,powered=false]". */
  String getAsString();
  BlockData clone();
}
