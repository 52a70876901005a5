// Stand-in for Paper's API.
package org.bukkit.block;

import io.papermc.paper.standin.StandInKeyed;
import org.bukkit.Keyed;

/** Biomes. */
public interface Biome extends Keyed {
  Biome BIRCH_FOREST = StandInKeyed.biome("birch_forest");
  Biome CHERRY_GROVE = StandInKeyed.biome("cherry_grove");
  Biome DESERT = StandInKeyed.biome("desert");
  Biome FOREST = StandInKeyed.biome("forest");
  Biome JUNGLE = StandInKeyed.biome("jungle");
  Biome MEADOW = StandInKeyed.biome("meadow");
  Biome OCEAN = StandInKeyed.biome("ocean");
  Biome OLD_GROWTH_BIRCH_FOREST = StandInKeyed.biome("old_growth_birch_forest");
  Biome PLAINS = StandInKeyed.biome("plains");
  Biome RIVER = StandInKeyed.biome("river");
  Biome SNOWY_PLAINS = StandInKeyed.biome("snowy_plains");
  Biome SNOWY_TAIGA = StandInKeyed.biome("snowy_taiga");
  Biome TAIGA = StandInKeyed.biome("taiga");
  Biome THE_VOID = StandInKeyed.biome("the_void");
}
