// Stand-in for Paper's API.
package org.bukkit.entity;

/** A thrown trident. */
public interface Trident extends AbstractArrow {
}
