/*
 * Data for one seasonal creature food with its hunger values; logicalId puts the
 * architects_palette namespace before the bare id.
 */
package jp.lordavik.architectspalette.model;

import jp.lordavik.architectspalette.dimension.RealmSeason;

import org.bukkit.Material;

/**
 * 一時仲間化に使う季節の食料。
 */
public record CreatureFoodDefinition(
        String id,
        String nameJa,
        String nameEn,
        RealmSeason season,
        Material baseMaterial,
        String textureStyle,
        int nutrition,
        double saturation
) {
    public String logicalId() {
        return "architects_palette:" + id;
    }
}
