// Stand-in for Paper's API.
package org.bukkit;

/** The three axes. */
public enum Axis {
  X, Y, Z
}
