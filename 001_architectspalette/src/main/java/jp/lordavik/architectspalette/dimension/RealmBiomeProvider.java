/*
 * Gives the realm world its biomes using the same quadrant rule as RealmSeason.at. The height is
 * ignored, and columns inside the central zone get PLAINS.
 */
package jp.lordavik.architectspalette.dimension;

import java.util.List;

import org.bukkit.block.Biome;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.WorldInfo;
import org.jetbrains.annotations.NotNull;

/**
 * 四季界の生物群系を座標から確定的に決める。
 */
public final class RealmBiomeProvider extends BiomeProvider {

    /**
     * This list must contain every biome getBiome can return: PLAINS for the center and the biome
     * of each of the four seasons.
     */
    private static final List<Biome> BIOMES = List.of(Biome.PLAINS, Biome.CHERRY_GROVE, Biome.JUNGLE, Biome.OLD_GROWTH_BIRCH_FOREST, Biome.SNOWY_TAIGA);

    @Override
    public @NotNull Biome getBiome(@NotNull final WorldInfo worldInfo, final int x, final int y, final int z) {
        // 高さに依存させず、表層と洞窟どちらも同じ季節の生物群系にする。
        final RealmSeason season = RealmSeason.at(x, z);
        return season == null ? Biome.PLAINS : season.biome();
    }

    @Override
    public @NotNull List<Biome> getBiomes(@NotNull final WorldInfo worldInfo) {
        return BIOMES;
    }
}
