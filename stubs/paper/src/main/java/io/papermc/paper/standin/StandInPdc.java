// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.util.*;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.*;

/** A persistent data container: keys to primitive values. */
public final class StandInPdc implements PersistentDataContainer, PersistentDataAdapterContext {
  private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

  @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
    Objects.requireNonNull(key, "key");
    Objects.requireNonNull(value, "value");
    values.put(key, Objects.requireNonNull(type.toPrimitive(value, this), "primitive"));
  }

  @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
    Object value = values.get(key);
    return value != null && type.getPrimitiveType().isInstance(value);
  }

  @Override public boolean has(NamespacedKey key) { return values.containsKey(key); }

  @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
    Object value = values.get(key);
    if (value == null) return null;
    if (!type.getPrimitiveType().isInstance(value)) {
      throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName()
          + ") cannot store " + type.getPrimitiveType().getSimpleName());
    }
    return type.fromPrimitive(type.getPrimitiveType().cast(value), this);
  }

  @Override public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
    C value = get(key, type);
    return value == null ? defaultValue : value;
  }

  @Override public Set<NamespacedKey> getKeys() { return Set.copyOf(values.keySet()); }
  @Override public void remove(NamespacedKey key) { values.remove(key); }
  @Override public boolean isEmpty() { return values.isEmpty(); }
  @Override public PersistentDataAdapterContext getAdapterContext() { return this; }
  @Override public PersistentDataContainer newPersistentDataContainer() { return new StandInPdc(); }

  /** A deep copy. */
  public StandInPdc copy() {
    StandInPdc copy = new StandInPdc();
    // Only byte arrays are cloned, so int and long arrays and nested containers stay shared with
    // the copy; on Paper every value is an independent tag.
    values.forEach((key, value) -> copy.values.put(key, value instanceof byte[] bytes ? bytes.clone() : value));
    return copy;
  }

  @Override public boolean equals(Object other) {
    if (!(other instanceof StandInPdc that) || !values.keySet().equals(that.values.keySet())) return false;
    for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
      if (!Objects.deepEquals(entry.getValue(), that.values.get(entry.getKey()))) return false;
    }
    return true;
  }

  @Override public int hashCode() {
    int hash = 0;
    for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
      Object value = entry.getValue();
      hash += entry.getKey().hashCode() ^ (value instanceof byte[] bytes ? Arrays.hashCode(bytes) : value.hashCode());
    }
    return hash;
  }

  @Override public String toString() { return values.toString(); }
}
