/*
 * One season boss trophy item; logicalId puts the architects_palette namespace before the bare id,
 * so an id x becomes architects_palette:x.
 */
package jp.lordavik.architectspalette.model;

import jp.lordavik.architectspalette.dimension.RealmSeason;

import org.bukkit.Material;

/**
 * 季節ボスの討伐証。
 */
public record BossRewardDefinition(
        String id,
        String nameJa,
        String nameEn,
        RealmSeason season,
        Material baseMaterial,
        String textureStyle,
        boolean glint
) {
    public String logicalId() {
        return "architects_palette:" + id;
    }
}
