// Stand-in for the Paper server.
package io.papermc.paper.standin;

import io.papermc.paper.datacomponent.DataComponentType;
import org.bukkit.*;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Biome;

/** Makes the keyed constants of the API's interfaces (sounds, biomes, attributes, components). */
public final class StandInKeyed {
  private StandInKeyed() {
  }

  public static Sound sound(String key) { return new SoundImpl(NamespacedKey.minecraft(key)); }
  public static Biome biome(String key) { return new BiomeImpl(NamespacedKey.minecraft(key)); }
  public static Attribute attribute(String key, double defaultValue) { return new AttributeImpl(NamespacedKey.minecraft(key), defaultValue); }
  public static <T> DataComponentType.Valued<T> valued(String key) { return new ValuedImpl<>(NamespacedKey.minecraft(key)); }

  /** The value an attribute has on a new entity. */
  public static double defaultValue(Attribute attribute) { return attribute instanceof AttributeImpl impl ? impl.defaultValue() : 0.0; }

  record SoundImpl(NamespacedKey getKey) implements Sound {
    @Override public String toString() { return getKey.asString(); }
  }

  record BiomeImpl(NamespacedKey getKey) implements Biome {
    @Override public String toString() { return getKey.asString(); }
  }

  record AttributeImpl(NamespacedKey getKey, double defaultValue) implements Attribute {
    @Override public String toString() { return getKey.asString(); }
  }

  record ValuedImpl<T>(NamespacedKey getKey) implements DataComponentType.Valued<T> {
    @Override public String toString() { return getKey.asString(); }
  }
}
