// Stand-in for Paper's API.
package org.bukkit.persistence;

/** Something that carries a persistent data container. */
public interface PersistentDataHolder {
  PersistentDataContainer getPersistentDataContainer();
}
