// Stand-in for Paper's API.
package org.bukkit.block.data;

/** Block data with a "powered" property. */
public interface Powerable extends BlockData {
  boolean isPowered();
  void setPowered(boolean powered);
}
