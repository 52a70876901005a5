// Stand-in for Paper's API.
package org.bukkit;

/** A world setting; the constants live in {@link GameRules}. */
public abstract class GameRule<T> implements Keyed {
  private final NamespacedKey key;
  private final Class<T> type;
  private final T defaultValue;

  GameRule(String key, Class<T> type, T defaultValue) { this.key = NamespacedKey.minecraft(key); this.type = type; this.defaultValue = defaultValue; }
  @Override public NamespacedKey getKey() { return key; }
  public Class<T> getType() { return type; }

  /** Stand-in helper: the value a new world starts with. */
  public T getDefaultValue() { return defaultValue; }
  @Override public String toString() { return key.asString(); }
}
