// Stand-in for Paper's API.
package org.bukkit.projectiles;

/** Something that can launch projectiles. */
public interface ProjectileSource {
}
