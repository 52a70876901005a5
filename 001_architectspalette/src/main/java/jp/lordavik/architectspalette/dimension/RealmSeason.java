/*
 * Splits the realm into a central disc and four quadrant seasons. Each season carries a display
 * name, a biome, anchor coordinates, and block ids for surface, subsurface, deep layer, path, ore
 * and geode. at maps an X/Z column to a season, or to null for the center; the biome provider and
 * the ambience service both depend on it. fromKey turns user text into a season. Surface ids live
 * in a private copied array. They are either picked by a hash or handed out as an immutable list.
 */
package jp.lordavik.architectspalette.dimension;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.block.Biome;

/**
 * 四季界の各季節が持つ名前、生物群系、基準座標、地形ブロックid、鉱石／晶洞idをまとめる。
 */
public enum RealmSeason {
    /**
     * Each anchor sits at ±1024 on both axes, inside the quadrant that at maps to the same season.
     * For example, (1024, -1024) has x ≥ 0 and z < 0, which gives SPRING. Its distance of about
     * 1448 lies outside the 640 central radius.
     */
    SPRING("spring", "春花界", Biome.CHERRY_GROVE, 1024, -1024,
            new String[] { "spring_petalmoss", "blossom_loam", "dewgrass_masonry", "rosebud_flagstone", "fernshade_flagstone" },
            "springroot_soil", "verdant_rootstone", "primrose_pathstone", "vernalite_ore", "bloomheart_geode"),
    SUMMER("summer", "盛夏界", Biome.JUNGLE, 1024, 1024,
            new String[] { "sunlit_sandstone", "turquoise_tide_masonry", "coral_bloom_mosaic", "pearlsand_pavers", "mirage_flagstone" },
            "warm_dune_strata", "deep_sunstone", "lapis_wave_path", "solarium_ore", "tideheart_geode"),
    AUTUMN("autumn", "秋麗界", Biome.OLD_GROWTH_BIRCH_FOREST, -1024, 1024,
            new String[] { "amber_leaf_loam", "russet_leaf_carpet", "harvest_fieldstone", "orchard_leafstone", "pumpkinfield_pavers" },
            "rootbound_autumn_soil", "deep_umber_stone", "lapis_wind_path", "amberite_ore", "emberheart_geode"),
    WINTER("winter", "冬晶界", Biome.SNOWY_TAIGA, -1024, -1024,
            new String[] { "powder_snowstone", "frosted_tundra_tiles", "moonice_masonry", "cathedral_snowstone", "telescope_floor_tiles" },
            "permafrost_strata", "deep_glacier_stone", "lapis_ice_path", "frostsilver_ore", "auroraheart_geode");

    /** 季節に属さない中央区画の半径。 */
    public static final int CENTRAL_ARCHITECTURE_RADIUS = 640;

    private final String key;
    private final String nameJa;
    private final Biome biome;
    private final int anchorX;
    private final int anchorZ;
    private final String[] surfaceIds;
    private final String subsurfaceId;
    private final String deepId;
    private final String pathId;
    private final String oreId;
    private final String geodeId;

    RealmSeason(final String key, final String nameJa, final Biome biome, final int anchorX, final int anchorZ, final String[] surfaceIds, final String subsurfaceId, final String deepId, final String pathId, final String oreId, final String geodeId) {
        this.key = key;
        this.nameJa = nameJa;
        this.biome = biome;
        this.anchorX = anchorX;
        this.anchorZ = anchorZ;
        // The array is cloned so that changing the passed array later cannot alter this constant's
        // ids.
        this.surfaceIds = surfaceIds.clone();
        this.subsurfaceId = subsurfaceId;
        this.deepId = deepId;
        this.pathId = pathId;
        this.oreId = oreId;
        this.geodeId = geodeId;
    }

    public String key() {
        return key;
    }

    public String nameJa() {
        return nameJa;
    }

    public Biome biome() {
        return biome;
    }

    public int anchorX() {
        return anchorX;
    }

    public int anchorZ() {
        return anchorZ;
    }

    /** ハッシュ値から表層idを安定的に選ぶ。 */
    public String surfaceId(final long hash) {
        // floorMod keeps the index between 0 and length − 1 even for negative hashes. With five
        // ids, a hash of -7 gives index 3.
        return surfaceIds[Math.floorMod(hash, surfaceIds.length)];
    }

    public List<String> surfaceIds() {
        // A fresh immutable list is returned, so callers cannot reach or change the stored array.
        return List.of(surfaceIds.clone());
    }

    public String subsurfaceId() {
        return subsurfaceId;
    }

    public String deepId() {
        return deepId;
    }

    public String pathId() {
        return pathId;
    }

    public String oreId() {
        return oreId;
    }

    public String geodeId() {
        return geodeId;
    }

    /** 中央区画ならnull、それ以外は象限からその地点の季節を返す。 */
    public static RealmSeason at(final int x, final int z) {
        // Squared distances are compared in long, which avoids int overflow of x*x at large
        // coordinates and needs no square root. For example, (640, 0) gives 409600, equal to the
        // squared radius, so the boundary circle itself counts as central.
        final long radiusSquared = (long) CENTRAL_ARCHITECTURE_RADIUS * CENTRAL_ARCHITECTURE_RADIUS;
        if ((long) x * x + (long) z * z <= radiusSquared) {
            return null;
        }
        // Points on the axes fall on the non-negative side. For example, (700, 0) is SUMMER, (0,
        // -700) is SPRING and (-700, 0) is AUTUMN.
        if (x >= 0) {
            return z < 0 ? SPRING : SUMMER;
        }
        return z >= 0 ? AUTUMN : WINTER;
    }

    /** 季節key、列挙名、日本語名または一文字の季節名を受け付ける。 */
    public static Optional<RealmSeason> fromKey(final String value) {
        if (value == null) {
            return Optional.empty();
        }
        // Locale.ROOT keeps lowercasing independent of the server's default locale.
        final String normalized = value.toLowerCase(Locale.ROOT);
        for (final RealmSeason season : values()) {
            // "spring", "Spring" and "SPRING" all match through key or name. The Japanese name is
            // compared against the original text.
            if (season.key.equals(normalized) || season.name().equalsIgnoreCase(normalized) || season.nameJa.equals(value)) {
                return Optional.of(season);
            }
        }
        // The single-character season names are checked last. Any other text gives an empty
        // Optional.
        return switch (normalized) {
            case "春" -> Optional.of(SPRING);
            case "夏" -> Optional.of(SUMMER);
            case "秋" -> Optional.of(AUTUMN);
            case "冬" -> Optional.of(WINTER);
            default -> Optional.empty();
        };
    }
}
