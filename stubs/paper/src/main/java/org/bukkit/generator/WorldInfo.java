// Stand-in for Paper's API.
package org.bukkit.generator;

import java.util.UUID;
import org.bukkit.World;

/** What a generator may know of a world. */
public interface WorldInfo {
  String getName();
  UUID getUID();
  World.Environment getEnvironment();
  long getSeed();
  int getMinHeight();
  int getMaxHeight();
}
