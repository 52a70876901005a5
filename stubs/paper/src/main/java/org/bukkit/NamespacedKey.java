// Stand-in for Paper's API.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;
import net.kyori.adventure.key.Key;
import org.bukkit.plugin.Plugin;

/** A "namespace:key" pair. */
public final class NamespacedKey implements Key {
  public static final String MINECRAFT = "minecraft";
  private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
  private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

  private final String namespace;
  private final String key;

  public NamespacedKey(String namespace, String key) {
    if (namespace == null || !NAMESPACE.matcher(namespace).matches()) {
      throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
    }
    if (key == null || !KEY.matcher(key).matches()) {
      throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
    }
    // Paper also rejects a key whose "namespace:key" form reaches 256 characters; this stub sets
    // no length limit.
    this.namespace = namespace;
    this.key = key;
  }

  public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT)); }
  public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

  /** Parses "ns:key" or "key" (minecraft namespace); null when malformed. */
  public static NamespacedKey fromString(String string) {
    // A null or empty string gives null here, where Paper throws IllegalArgumentException.
    if (string == null || string.isEmpty()) return null;
    int colon = string.indexOf(':');
    String ns = colon < 0 ? MINECRAFT : colon == 0 ? MINECRAFT : string.substring(0, colon);
    String value = colon < 0 ? string : string.substring(colon + 1);
    if (!NAMESPACE.matcher(ns).matches() || !KEY.matcher(value).matches()) return null;
    return new NamespacedKey(ns, value);
  }

  public String getNamespace() { return namespace; }
  public String getKey() { return key; }
  @Override public String namespace() { return namespace; }
  @Override public String value() { return key; }
  @Override public String asString() { return namespace + ":" + key; }

  @Override public boolean equals(Object other) {
    return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
  }

  @Override public int hashCode() { return 31 * namespace.hashCode() + key.hashCode(); }
  @Override public String toString() { return asString(); }
}
