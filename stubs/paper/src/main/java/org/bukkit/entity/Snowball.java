// Stand-in for Paper's API.
package org.bukkit.entity;

/** A thrown snowball. */
public interface Snowball extends Projectile {
}
