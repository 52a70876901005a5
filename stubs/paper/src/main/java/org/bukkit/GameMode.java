// Stand-in for Paper's API.
package org.bukkit;

/** A player's game mode. */
public enum GameMode {
  SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
