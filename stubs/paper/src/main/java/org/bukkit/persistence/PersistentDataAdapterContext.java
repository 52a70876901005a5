// Stand-in for Paper's API.
package org.bukkit.persistence;

/** Context given to data types when they convert values. */
public interface PersistentDataAdapterContext {
  PersistentDataContainer newPersistentDataContainer();
}
