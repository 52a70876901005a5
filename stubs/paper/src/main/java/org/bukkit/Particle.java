// Stand-in for Paper's API.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** Particle kinds; some need data of {@link #getDataType()}. */
public enum Particle implements Keyed {
  ANGRY_VILLAGER, BLOCK(BlockData.class), CHERRY_LEAVES, CLOUD, CRIT, DUST(Particle.DustOptions.class), ENCHANT,
  END_ROD, EXPLOSION, FIREFLY, FLAME, GLOW, HAPPY_VILLAGER, HEART, ITEM(ItemStack.class), NOTE, PORTAL, SMOKE,
  SNOWFLAKE, SOUL_FIRE_FLAME, TOTEM_OF_UNDYING, WAX_ON, WITCH;

  private final Class<?> dataType;

  Particle() { this(Void.class); }
  Particle(Class<?> dataType) { this.dataType = dataType; }
  public Class<?> getDataType() { return dataType; }
  @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

  /** Colour and size of a dust particle. */
  public static class DustOptions {
    private final Color color;
    private final float size;

    public DustOptions(Color color, float size) {
      if (color == null) throw new IllegalArgumentException("color");
      this.color = color;
      this.size = size;
    }

    public Color getColor() { return color; }
    public float getSize() { return size; }
  }
}
