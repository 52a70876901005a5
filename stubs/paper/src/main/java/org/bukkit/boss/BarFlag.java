// Stand-in for Paper's API.
package org.bukkit.boss;

/** Boss bar flags. */
public enum BarFlag {
  DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG
}
