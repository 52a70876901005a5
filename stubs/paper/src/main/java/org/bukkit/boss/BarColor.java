// Stand-in for Paper's API.
package org.bukkit.boss;

/** Boss bar colours. */
public enum BarColor {
  PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
