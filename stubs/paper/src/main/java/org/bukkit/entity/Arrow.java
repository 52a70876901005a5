// Stand-in for Paper's API.
package org.bukkit.entity;

/** A shot arrow. */
public interface Arrow extends AbstractArrow {
}
