/*
 * Plain data for one realm creature as read from mobs.yml, combining names, season, behaviour,
 * stats and spawn settings; the only value it computes is whether the creature is a boss.
 */
package jp.lordavik.architectspalette.model;

import jp.lordavik.architectspalette.dimension.RealmSeason;

import org.bukkit.entity.EntityType;

/**
 * mobs.ymlのMob1種。rewardItemIdはボスだけが持ち、それ以外はnull。
 */
public record CreatureDefinition(
        String id,
        String nameJa,
        String nameEn,
        RealmSeason season,
        CreatureDisposition disposition,
        EntityType baseEntity,
        String modelStyle,
        String favoriteFoodId,
        String rewardItemId,
        double maxHealth,
        double attackDamage,
        double movementSpeed,
        double visualScale,
        double visualOffset,
        double bondChance,
        int bondSeconds,
        int spawnWeight,
        int minimumGroupSize,
        int maximumGroupSize
) {
    /**
     * Boss status is derived from the disposition, so there is no separate flag to keep in step.
     */
    public boolean boss() {
        return disposition == CreatureDisposition.BOSS;
    }
}
