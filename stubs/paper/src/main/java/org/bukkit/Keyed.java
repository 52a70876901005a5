// Stand-in for Paper's API.
package org.bukkit;

import net.kyori.adventure.key.Key;

/** A thing identified by a namespaced key. */
public interface Keyed extends net.kyori.adventure.key.Keyed {
  NamespacedKey getKey();
  @Override default Key key() { return getKey(); }
}
