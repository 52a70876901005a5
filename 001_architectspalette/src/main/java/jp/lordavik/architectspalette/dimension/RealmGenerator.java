/*
 * A Bukkit chunk generator that builds every column from catalog blocks: three layers of bedrock,
 * a deep fill, two subsurface blocks and a surface block, whose height comes from hashed value
 * noise, with a flat sanctuary around the origin. Columns where RealmSeason.at gives null take a
 * palette from their 384-block district, and seasonal columns take their materials from the
 * season. A 64-block road grid, single-block veins, per-chunk ore clusters and ruins or landmarks
 * are added on top. Every choice comes from coordinateHash salted with the constructor's seed, so
 * a chunk regenerates identically. The constructor resolves all block data up front, and block()
 * clones it for each placement.
 */
package jp.lordavik.architectspalette.dimension;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import jp.lordavik.architectspalette.block.CustomBlockStates;
import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.model.CustomBlockDefinition;

import org.bukkit.Bukkit;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;
import org.jetbrains.annotations.NotNull;

/**
 * 季節、街区、地形起伏、大通り、遺跡を決定論的にタイル生成する地上専用の区画付き世界生成
 */
public final class RealmGenerator extends ChunkGenerator {

    /**
     * The surface height inside radius 72 of the origin. The spawn point is placed three blocks
     * above it, so changing this value moves both.
     */
    public static final int SANCTUARY_SURFACE_Y = 76;

    /**
     * The preferred Y of the top bedrock layer. generateNoise clamps it into the world's height
     * range before using it.
     */
    private static final int FOUNDATION_Y = 40;
    /**
     * The edge of a square district in blocks, which is 24 chunks. districtAt floor-divides world
     * coordinates by this value.
     */
    private static final int DISTRICT_SIZE = 384;
    /**
     * The surface palette indexed by district. Index i here and in SUBSURFACE_IDS and DEEP_IDS
     * forms one column style, and districtAt takes its modulus from this array's length, so all
     * three arrays must keep the same length and order.
     */
    private static final String[] SURFACE_IDS = {
            "ivory_limestone_bricks", "honey_oak_planks", "brushed_copper", "silver_slate",
            "amethyst_prism_glass", "chalk_garden_bricks", "white_plaster_frame"
    };
    private static final String[] SUBSURFACE_IDS = {
            "small_limestone_bricks", "ash_timber", "heavy_bolted_plate", "storm_slate_tiles",
            "obsidian_glass", "earthen_mud_bricks", "tea_house_timber"
    };
    private static final String[] DEEP_IDS = {
            "soot_limestone", "charred_timber", "blackened_copper", "midnight_slate",
            "smoked_arcane_glass", "charcoal_mud_bricks", "black_lacquer_panel"
    };

    /**
     * The salt for every hash and noise lookup, so the same seed and coordinates always yield the
     * same blocks.
     */
    private final long seed;
    /**
     * Holds one prepared template per id, inserted in requiredBlockIds order. block() hands out
     * clones and never the stored instance.
     */
    private final Map<String, BlockData> blocks;
    private final BlockData bedrock;

    /**
     * Resolves every required id once. A missing catalog entry throws IllegalStateException here,
     * so a broken catalog fails when the generator is built rather than partway through a chunk.
     */
    public RealmGenerator(long seed, BlockCatalog catalog, CustomBlockStates customStates) {
        this.seed = seed;
        this.blocks = new LinkedHashMap<>();
        // 必要IDのBlockDataを一度だけ作成し、生成時は複製して使う。
        for (String id : requiredBlockIds()) {
            CustomBlockDefinition definition = catalog.find(id)
                    .orElseThrow(() -> new IllegalStateException("建創界生成用ブロックがありません: " + id));
            blocks.put(id, customStates.createData(definition));
        }
        this.bedrock = Bukkit.createBlockData(Material.BEDROCK);
    }

    @Override
    public void generateNoise(
            @NotNull WorldInfo worldInfo,
            @NotNull Random random,
            int chunkX,
            int chunkZ,
            @NotNull ChunkData chunkData
    ) {
        // Keeps three layers below the bedrock top and at least 16 blocks above it inside the
        // world. With heights -64 to 320 this is clamp(40, -61, 304) = 40, and with 0 to 256 it is
        // also 40.
        int foundation = Math.clamp(FOUNDATION_Y, chunkData.getMinHeight() + 3, chunkData.getMaxHeight() - 16);

        // 季節ごとの地表高さ・路材・鉱脈・遺跡を決定論的に配置する。
        for (int localX = 0; localX < 16; localX++) {
            // Shifting by 4 multiplies by 16 and works for negative chunks too: chunk -1 with
            // localX 0 gives world X -16.
            int worldX = (chunkX << 4) + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = (chunkZ << 4) + localZ;
                // The cap keeps the surface and one block above it below the exclusive maximum
                // height.
                int surfaceY = Math.min(surfaceHeightAt(worldX, worldZ), chunkData.getMaxHeight() - 2);
                RealmSeason season = RealmSeason.at(worldX, worldZ);
                int district = districtAt(worldX, worldZ);
                // A null season selects the district palettes. Otherwise the deep, subsurface,
                // path and surface materials all come from RealmSeason.
                String deepId = season == null ? DEEP_IDS[district] : season.deepId();
                String subsurfaceId = season == null ? SUBSURFACE_IDS[district] : season.subsurfaceId();

                // setRegion treats its upper bounds as exclusive, so this places three bedrock
                // layers from foundation-2 to foundation. With foundation 40 and surfaceY 76 the
                // column is bedrock 38–40, deep 41–73, subsurface 74–75 and surface 76.
                chunkData.setRegion(localX, foundation - 2, localZ, localX + 1, foundation + 1, localZ + 1, bedrock.clone());
                // Skips the deep fill when the surface sits too close to the foundation for the
                // region to contain any blocks.
                if (surfaceY - 2 > foundation + 1) {
                    chunkData.setRegion(localX, foundation + 1, localZ, localX + 1, surfaceY - 2, localZ + 1, block(deepId));
                }
                chunkData.setBlock(localX, surfaceY - 2, localZ, block(subsurfaceId));
                chunkData.setBlock(localX, surfaceY - 1, localZ, block(subsurfaceId));
                // Avenue columns take the path material ahead of any district or seasonal surface.
                // The seasonal surface is given a hash that includes surfaceY, so neighbouring
                // columns can get different picks.
                String surface = isGrandAvenue(worldX, worldZ)
                        ? (season == null ? "lapis_path_mosaic" : season.pathId())
                        : (season == null
                        ? SURFACE_IDS[district]
                        : season.surfaceId(coordinateHash(worldX, surfaceY, worldZ, seed ^ 0x5ea50a5L)));
                chunkData.setBlock(localX, surfaceY, localZ, block(surface));

                // Veins are placed after the column fill so that they overwrite deep blocks
                // instead of being overwritten by them.
                generateVeins(chunkData, localX, localZ, worldX, worldZ, foundation, surfaceY, season);
            }
        }

        // Ore clusters and structures span several columns, so they run once per chunk after all
        // 256 columns are filled. Structures come last because they rest on the finished surface.
        generateSeasonalOreVeins(chunkData, chunkX, chunkZ, foundation);
        generateChunkRuin(chunkData, chunkX, chunkZ);
    }

    @Override
    public int getBaseHeight(@NotNull WorldInfo worldInfo, @NotNull Random random, int x, int z, @NotNull HeightMap heightMap) {
        // Returns the first air block above the surface block, which is the same height at which
        // setAtSurface and the structures start building.
        return surfaceHeightAt(x, z) + 1;
    }

    @Override
    public Location getFixedSpawnLocation(@NotNull World world, @NotNull Random random) {
        // This is the centre of block (0, 0) at Y 79, three blocks above the flat sanctuary
        // surface.
        return new Location(world, 0.5, SANCTUARY_SURFACE_Y + 3.0, 0.5, 0f, 0f);
    }

    @Override
    public boolean canSpawn(@NotNull World world, int x, int z) {
        return true;
    }

    /**
     * Every vanilla generation stage is disabled. The blocks written by generateNoise and its
     * helpers are therefore the whole terrain, with no caves, decorations, mobs or structures
     * added.
     */
    @Override public boolean shouldGenerateNoise() { return false; }
    @Override public boolean shouldGenerateSurface() { return false; }
    @Override public boolean shouldGenerateCaves() { return false; }
    @Override public boolean shouldGenerateDecorations() { return false; }
    @Override public boolean shouldGenerateMobs() { return false; }
    @Override public boolean shouldGenerateStructures() { return false; }

    /** 中央聖域では固定高度、その外では四季ごとに起伏を変えた決定論的地表高度を返す。 */
    public int surfaceHeightAt(int x, int z) {
        // The long cast prevents int overflow when squaring large coordinates. Radius 72 means
        // x²+z² ≤ 5184; for example, (50, 50) gives 5000 and returns 76.
        if ((long) x * x + (long) z * z <= 72L * 72L) {
            return SANCTUARY_SURFACE_Y;
        }
        // Both values lie in [-1, 1) because fractalNoise averages value noise built from
        // randomUnit. One lattice cell of the broad layer spans about 154 blocks, and one cell of
        // the detail layer spans about 48.
        double broad = fractalNoise(x * 0.0065, z * 0.0065, 4, 0.54);
        double detail = fractalNoise(x * 0.021, z * 0.021, 3, 0.50);
        RealmSeason season = RealmSeason.at(x, z);
        if (season == null) {
            // 2ブロック単位に丸めて段丘状の平らな区画を作る。
            double terraces = Math.rint((broad * 14.0 + detail * 4.0) / 2.0) * 2.0;
            return Math.clamp(72 + (int) terraces, 54, 96);
        }
        // Each season has its own base, amplitude and limits. SUMMER and WINTER round half the sum
        // and then double it, so their heights change in steps of two, and they use |detail| so
        // fine noise only raises the ground. Example for WINTER with broad 0.5 and detail 0.2: (11
        // + 1.4) / 2 = 6.2, rounded to 6 and doubled to 12, giving 92.
        return switch (season) {
            case SPRING -> Math.clamp(74 + (int) Math.rint(broad * 10.0 + detail * 3.0), 62, 91);
            case SUMMER -> Math.clamp(69 + (int) Math.rint((broad * 8.0 + Math.abs(detail) * 3.0) / 2.0) * 2, 58, 86);
            case AUTUMN -> Math.clamp(75 + (int) Math.rint(broad * 15.0 + detail * 4.0), 58, 99);
            case WINTER -> Math.clamp(80 + (int) Math.rint((broad * 22.0 + Math.abs(detail) * 7.0) / 2.0) * 2, 58, 118);
        };
    }

    /**
     * Tests every third level from foundation+5 up to but not including surfaceY-3, so each hit
     * replaces a deep block; with foundation 40 the tested levels are 45, 48, 51 and so on. A
     * level becomes a vein when its hash is divisible by 173, and the hash bits from 8 upward
     * select one of four types for veinId.
     */
    private void generateVeins(ChunkData data, int localX, int localZ, int worldX, int worldZ, int foundation, int surfaceY, RealmSeason season) {
        // 基盤の上から3ブロックおきに鉱脈を抽選する。
        for (int y = foundation + 5; y < surfaceY - 3; y += 3) {
            long hash = coordinateHash(worldX, y, worldZ, seed ^ 0x71a3c4e5L);
            if (Math.floorMod(hash, 173L) == 0L) {
                int veinType = (int) Math.floorMod(hash >>> 8, 4L);
                String vein = veinId(season, veinType);
                data.setBlock(localX, y, localZ, block(vein));
            }
        }
    }

    /**
     * Chunks whose centre is seasonal always hand off to the landmark path. Other chunks may get a
     * ring of four pillars joined by low walls.
     */
    private void generateChunkRuin(ChunkData data, int chunkX, int chunkZ) {
        int centerX = (chunkX << 4) + 8;
        int centerZ = (chunkZ << 4) + 8;
        RealmSeason season = RealmSeason.at(centerX, centerZ);
        if (season != null) {
            generateSeasonalLandmark(data, chunkX, chunkZ, season);
            return;
        }
        // 出発点周辺を避けつつ、チャンク単位で決定論的に遺跡を配置する。
        if (Math.abs(chunkX) <= 5 && Math.abs(chunkZ) <= 5) {
            return;
        }

        // The chunk coordinates are hashed with their own salt, and on average one chunk in 17
        // passes this test.
        long hash = coordinateHash(chunkX, 0, chunkZ, seed ^ 0x4d455241L);
        if (Math.floorMod(hash, 17L) != 0L) {
            return;
        }

        int[][] pillars = {{4, 4}, {11, 4}, {4, 11}, {11, 11}};
        for (int index = 0; index < pillars.length; index++) {
            int localX = pillars[index][0];
            int localZ = pillars[index][1];
            int worldX = (chunkX << 4) + localX;
            int worldZ = (chunkZ << 4) + localZ;
            int baseY = surfaceHeightAt(worldX, worldZ) + 1;
            // Each pillar reads a slice of the same hash shifted by a further 7 bits, giving a
            // height from 4 to 9. For example, a slice value of 3 mod 6 gives height 7: stone from
            // baseY to baseY+6 and a lamp at baseY+7.
            int height = 4 + (int) Math.floorMod(hash >>> (index * 7), 6L);
            for (int y = baseY; y < baseY + height; y++) {
                data.setBlock(localX, y, localZ, block("carved_royal_stone"));
            }
            if (height >= 7) {
                data.setBlock(localX, baseY + height, localZ, block("luminous_constellation"));
            }
        }

        // The segments at offsets 5 to 10 along z=4, z=11, x=4 and x=11 fill the gaps between the
        // pillars. Each block rests on its own column's surface, so the walls follow the terrain
        // while the pillars stand on their corner columns.
        for (int offset = 5; offset <= 10; offset++) {
            setAtSurface(data, chunkX, chunkZ, offset, 4, "gilded_moonstone");
            setAtSurface(data, chunkX, chunkZ, offset, 11, "gilded_moonstone");
            setAtSurface(data, chunkX, chunkZ, 4, offset, "echo_ruin_wall");
            setAtSurface(data, chunkX, chunkZ, 11, offset, "echo_ruin_wall");
        }
    }

    private void generateSeasonalLandmark(ChunkData data, int chunkX, int chunkZ, RealmSeason season) {
        int worldX = (chunkX << 4) + 8;
        int worldZ = (chunkZ << 4) + 8;
        if (isGrandAvenue(worldX, worldZ)) {
            return;
        }
        // The season ordinal is hashed as the y component with a separate salt, and one eligible
        // chunk in 9 passes. Chunks whose centre lies on an avenue were already rejected above.
        long hash = coordinateHash(chunkX, season.ordinal(), chunkZ, seed ^ 0x5ea50a1L);
        if (Math.floorMod(hash, 9L) != 0L) {
            return;
        }
        // All three structures are built at this single height, taken from the chunk-centre
        // column. Hash bits from 8 upward pick variant 0 (the seasonal tree or spire), 1
        // (pavilion) or 2 (monument).
        int baseY = surfaceHeightAt(worldX, worldZ) + 1;
        int variant = (int) Math.floorMod(hash >>> 8, 3L);
        if (variant == 1) {
            generateSeasonalPavilion(data, baseY, season);
            return;
        }
        if (variant == 2) {
            generateSeasonalMonument(data, baseY, season);
            return;
        }
        switch (season) {
            case SPRING -> generateSpringArbor(data, baseY);
            case SUMMER -> generateSummerPalm(data, baseY);
            case AUTUMN -> generateAutumnTree(data, baseY);
            case WINTER -> generateWinterSpire(data, baseY);
        }
    }

    private void generateSpringArbor(ChunkData data, int baseY) {
        // The six trunk blocks reach baseY+5, so the canopy layers at baseY+4 to baseY+6 overwrite
        // the top of the trunk at the centre.
        for (int y = 0; y < 6; y++) {
            data.setBlock(8, baseY + y, 8, block("blossomwood_planks"));
        }
        for (int dy = 0; dy <= 2; dy++) {
            int radius = dy == 2 ? 1 : 2;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // With radius 2 the test |dx|+|dz| ≤ 3 removes only the four corners, and with
                    // radius 1 the test ≤ 2 keeps the full 3×3. Java's % can return negative
                    // values, so only sums that are exact multiples of 3, such as -3, 0 or 3,
                    // produce bricks.
                    if (Math.abs(dx) + Math.abs(dz) <= radius + 1) {
                        data.setBlock(8 + dx, baseY + 4 + dy, 8 + dz,
                                block(((dx + dz + dy) % 3 == 0) ? "pink_blossom_bricks" : "spring_petalmoss"));
                    }
                }
            }
        }
        // The lamp sits directly above the top canopy layer at baseY+6.
        data.setBlock(8, baseY + 7, 8, block("firefly_bloom_lamp"));
    }

    private void generateSummerPalm(ChunkData data, int baseY) {
        for (int y = 0; y < 7; y++) {
            data.setBlock(8, baseY + y, 8, block("palmshade_planks"));
        }
        // Both arms pass through the trunk top at baseY+6. The z arm is written second, so the
        // centre block ends up as emerald_jungle_relief.
        for (int offset = -3; offset <= 3; offset++) {
            data.setBlock(8 + offset, baseY + 6, 8, block("lime_canopy_masonry"));
            data.setBlock(8, baseY + 6, 8 + offset, block("emerald_jungle_relief"));
        }
        data.setBlock(8, baseY + 7, 8, block("solar_lantern_block"));
    }

    private void generateAutumnTree(ChunkData data, int baseY) {
        for (int y = 0; y < 6; y++) {
            data.setBlock(8, baseY + y, 8, block("maple_timber"));
        }
        // The middle layer uses radius 3 and the outer layers use radius 2, giving a rounded crown
        // from baseY+4 to baseY+6 that covers the trunk top.
        for (int dy = 0; dy <= 2; dy++) {
            int radius = dy == 1 ? 3 : 2;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // The test dx²+dz² ≤ r²+1 gives a disc. For radius 2, (2,1) is kept with 5 and
                    // (2,2) is cut with 8; for radius 3, (3,1) is kept with 10 and (3,2) is cut
                    // with 13.
                    if (dx * dx + dz * dz <= radius * radius + 1) {
                        data.setBlock(8 + dx, baseY + 4 + dy, 8 + dz,
                                block(((dx - dz + dy) % 2 == 0) ? "amber_leaf_loam" : "russet_leaf_carpet"));
                    }
                }
            }
        }
        data.setBlock(8, baseY + 7, 8, block("harvest_lantern_block"));
    }

    private void generateWinterSpire(ChunkData data, int baseY) {
        for (int y = 0; y < 10; y++) {
            // Levels 0–2 use radius 2 with trimmed corners, levels 3–6 a full 3×3, and levels 7–9
            // a single block. Levels 0, 3, 6 and 9 use the aurora inlay as bands.
            int radius = y < 3 ? 2 : (y < 7 ? 1 : 0);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) + Math.abs(dz) <= radius + 1) {
                        data.setBlock(8 + dx, baseY + y, 8 + dz,
                                block((y % 3 == 0) ? "aurora_crystal_inlay" : "powder_snowstone"));
                    }
                }
            }
        }
        // The star lamp caps the spire one block above its tenth level.
        data.setBlock(8, baseY + 10, 8, block("winter_star_lamp"));
    }

    /** 四季ごとに床・柱・屋根・照明の素材を分けた東屋を作る。 */
    private void generateSeasonalPavilion(ChunkData data, int baseY, RealmSeason season) {
        String floor;
        String pillar;
        String roof;
        String light;
        // The default branch lets the compiler treat the four material locals as definitely
        // assigned.
        switch (season) {
            case SPRING -> {
                floor = "rosebud_flagstone";
                pillar = "sakura_beamwork";
                roof = "pinkpetal_shingles";
                light = "glowbud_lantern";
            }
            case SUMMER -> {
                floor = "mirage_flagstone";
                pillar = "desert_bastion_wall";
                roof = "golden_ray_pavers";
                light = "zenith_beacon_block";
            }
            case AUTUMN -> {
                floor = "pumpkinfield_pavers";
                pillar = "walnut_beamwork";
                roof = "indigo_harvest_roof";
                light = "hearthglow_lantern";
            }
            case WINTER -> {
                floor = "telescope_floor_tiles";
                pillar = "moonwhite_observatory_stone";
                roof = "celestial_ice_window";
                light = "observatory_star_lamp";
            }
            default -> throw new IllegalStateException("不明な季節です: " + season);
        }
        // Lays a 7×7 floor over local x and z 5 to 11. The roof is only the outer ring at baseY+5,
        // so the interior stays open.
        for (int x = 5; x <= 11; x++) {
            for (int z = 5; z <= 11; z++) {
                data.setBlock(x, baseY, z, block(floor));
                if (x == 5 || x == 11 || z == 5 || z == 11) {
                    data.setBlock(x, baseY + 5, z, block(roof));
                }
            }
        }
        // Four pillars fill levels 1–4 at the corners and hold up the roof corners at level 5.
        int[][] corners = {{5, 5}, {11, 5}, {5, 11}, {11, 11}};
        for (int[] corner : corners) {
            for (int y = 1; y <= 4; y++) {
                data.setBlock(corner[0], baseY + y, corner[1], block(pillar));
            }
        }
        // The light sits alone at the centre of the roof level, surrounded by the open ring.
        data.setBlock(8, baseY + 5, 8, block(light));
    }

    /** 同じ構造を使いつつ素材だけ季節で変える、高い街区ランドマークを生成する。 */
    private void generateSeasonalMonument(ChunkData data, int baseY, RealmSeason season) {
        String floor;
        String body;
        String accent;
        String light;
        switch (season) {
            case SPRING -> {
                floor = "fernshade_flagstone";
                body = "verdant_calcite";
                accent = "golden_clover_relic";
                light = "living_lumen_block";
            }
            case SUMMER -> {
                floor = "pearlsand_pavers";
                body = "sunbleached_ashlar";
                accent = "gilded_nautilus_relief";
                light = "biolume_lagoon_block";
            }
            case AUTUMN -> {
                floor = "orchard_leafstone";
                body = "ashwashed_tuff";
                accent = "gilded_anvil_relief";
                light = "furnacecore_lamp";
            }
            case WINTER -> {
                floor = "cathedral_snowstone";
                body = "starcut_deepslate_bricks";
                accent = "gilded_astrolabe_relief";
                light = "observatory_star_lamp";
            }
            default -> throw new IllegalStateException("不明な季節です: " + season);
        }
        // Only the outer ring of the 7×7 area is paved. The tower rises from local 6 to 10, so the
        // ring and the tower never touch.
        for (int x = 5; x <= 11; x++) {
            for (int z = 5; z <= 11; z++) {
                if (x == 5 || x == 11 || z == 5 || z == 11) {
                    data.setBlock(x, baseY, z, block(floor));
                }
            }
        }
        for (int y = 0; y < 9; y++) {
            // Levels 0–1 are a hollow 5×5 shell, levels 2–5 a hollow 3×3 shell, and levels 6–8 a
            // single solid column. Levels 3 and 6 use the accent material.
            int radius = y < 2 ? 2 : (y < 6 ? 1 : 0);
            for (int x = 8 - radius; x <= 8 + radius; x++) {
                for (int z = 8 - radius; z <= 8 + radius; z++) {
                    boolean edge = x == 8 - radius || x == 8 + radius || z == 8 - radius || z == 8 + radius;
                    if (radius == 0 || edge) {
                        data.setBlock(x, baseY + y, z, block(y == 3 || y == 6 ? accent : body));
                    }
                }
            }
        }
        // The light caps the top of the column, one block above its ninth level.
        data.setBlock(8, baseY + 9, 8, block(light));
    }

    /** 季節ごとに本体鉱石と地層核を小さな鉱脈として地中に埋設する。 */
    private void generateSeasonalOreVeins(ChunkData data, int chunkX, int chunkZ, int foundation) {
        int centerX = (chunkX << 4) + 8;
        int centerZ = (chunkZ << 4) + 8;
        RealmSeason season = RealmSeason.at(centerX, centerZ);
        if (season == null) {
            return;
        }
        // A java.util.Random seeded from the chunk hash makes each chunk's clusters repeatable.
        // The draws are made in a fixed order, so reordering or adding nextInt calls changes the
        // output for existing seeds.
        long clusterSeed = coordinateHash(chunkX, season.ordinal(), chunkZ, seed ^ 0xa11ce5eedL);
        Random veinRandom = new Random(clusterSeed);
        // Each chunk gets 2 to 4 clusters, and each cluster starts at local 2 to 13 on each axis.
        int clusters = 2 + veinRandom.nextInt(3);
        for (int cluster = 0; cluster < clusters; cluster++) {
            int localX = 2 + veinRandom.nextInt(12);
            int localZ = 2 + veinRandom.nextInt(12);
            int maxY = surfaceHeightAt((chunkX << 4) + localX, (chunkZ << 4) + localZ) - 5;
            int minimumY = foundation + 4;
            // The vertical band runs from foundation+4 to 5 below the starting column's surface; a
            // cluster whose band is empty or inverted is skipped. With foundation 40 and surface
            // 76, y is drawn from 44 to 71.
            if (maxY <= minimumY) {
                continue;
            }
            int y = minimumY + veinRandom.nextInt(maxY - minimumY + 1);
            // Only the first cluster can become a geode, with a one-in-five chance. Geodes have 2
            // to 4 steps and ordinary ores 5 to 10.
            boolean geode = cluster == 0 && veinRandom.nextInt(5) == 0;
            int size = geode ? 2 + veinRandom.nextInt(3) : 5 + veinRandom.nextInt(6);
            String id = geode ? season.geodeId() : season.oreId();
            for (int index = 0; index < size; index++) {
                int worldX = (chunkX << 4) + localX;
                int worldZ = (chunkZ << 4) + localZ;
                // The column is checked at every step because the walk can leave the starting
                // column. Steps that land in another season or within three blocks of the local
                // surface place nothing but still advance the walk.
                if (RealmSeason.at(worldX, worldZ) == season && y < surfaceHeightAt(worldX, worldZ) - 3) {
                    data.setBlock(localX, y, localZ, block(id));
                }
                // Each step moves every axis by -1, 0 or +1. Local coordinates stay between 1 and
                // 14, and y stays within the band chosen above.
                localX = Math.clamp(localX + veinRandom.nextInt(3) - 1, 1, 14);
                localZ = Math.clamp(localZ + veinRandom.nextInt(3) - 1, 1, 14);
                y = Math.clamp(y + veinRandom.nextInt(3) - 1, minimumY, maxY);
            }
        }
    }

    /**
     * Type is 0 to 3, taken from a floorMod by 4, so the default branches cover type 3. A null
     * season uses the non-seasonal vein set.
     */
    private static String veinId(RealmSeason season, int type) {
        if (season == null) {
            return switch (type) {
                case 0 -> "crystal_star_slate";
                case 1 -> "echo_signal_plate";
                case 2 -> "dew_crystal_masonry";
                default -> "amethyst_kumiko";
            };
        }
        return switch (season) {
            case SPRING -> switch (type) {
                case 0 -> "dew_jade_inlay";
                case 1 -> "firefly_bloom_lamp";
                case 2 -> "prismarine_dew_scales";
                default -> "echo_vernal_reliquary";
            };
            case SUMMER -> switch (type) {
                case 0 -> "aquamarine_tide_inlay";
                case 1 -> "solar_lantern_block";
                case 2 -> "prismarine_coral_scales";
                default -> "echo_tide_reliquary";
            };
            case AUTUMN -> switch (type) {
                case 0 -> "amber_crystal_inlay";
                case 1 -> "harvest_lantern_block";
                case 2 -> "prismarine_acorn_scales";
                default -> "echo_harvest_reliquary";
            };
            case WINTER -> switch (type) {
                case 0 -> "aurora_crystal_inlay";
                case 1 -> "winter_star_lamp";
                case 2 -> "prismarine_glacier_scales";
                default -> "echo_winter_reliquary";
            };
        };
    }

    /**
     * Places one block on top of the surface of the given column, using that column's own height.
     */
    private void setAtSurface(ChunkData data, int chunkX, int chunkZ, int localX, int localZ, String id) {
        int worldX = (chunkX << 4) + localX;
        int worldZ = (chunkZ << 4) + localZ;
        int y = surfaceHeightAt(worldX, worldZ) + 1;
        data.setBlock(localX, y, localZ, block(id));
    }

    /**
     * Floor division places negative coordinates in negative districts, and the weighted sum mixes
     * the two axes. For example, x 500 and z 0 give district (1, 0), 31 mod 7 = 3, which is
     * silver_slate. x -1 and z 400 give (-1, 1), -14 mod 7 = 0.
     */
    private int districtAt(int x, int z) {
        int districtX = Math.floorDiv(x, DISTRICT_SIZE);
        int districtZ = Math.floorDiv(z, DISTRICT_SIZE);
        return Math.floorMod(districtX * 31 + districtZ * 17, SURFACE_IDS.length);
    }

    /**
     * Marks a strip five blocks wide, from -2 to +2 around every multiple of 64 on either axis. x
     * = 62 gives 64 mod 64 = 0 and is on the avenue, while x = 3 gives 5 and is not.
     */
    private boolean isGrandAvenue(int x, int z) {
        return Math.floorMod(x + 2, 64) < 5 || Math.floorMod(z + 2, 64) < 5;
    }

    /**
     * Each octave doubles the frequency and scales the amplitude by the persistence. Dividing by
     * the summed amplitudes keeps the result in the range of a single octave. With 4 octaves at
     * 0.54 the weights are 1, 0.54, 0.2916 and about 0.157, totalling about 1.99. Each octave
     * offsets the seed differently, and octave 0 uses the seed unchanged.
     */
    private double fractalNoise(double x, double z, int octaves, double persistence) {
        double value = 0.0;
        double amplitude = 1.0;
        double frequency = 1.0;
        double total = 0.0;
        for (int octave = 0; octave < octaves; octave++) {
            value += valueNoise(x * frequency, z * frequency, seed + octave * -7046029254386353131L) * amplitude;
            total += amplitude;
            amplitude *= persistence;
            frequency *= 2.0;
        }
        return value / total;
    }

    /**
     * Blends random values at the four surrounding integer lattice corners using eased weights.
     * The result never leaves the range spanned by those four corner values.
     */
    private static double valueNoise(double x, double z, long noiseSeed) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        int x1 = x0 + 1;
        int z1 = z0 + 1;
        double tx = fade(x - x0);
        double tz = fade(z - z0);
        double a = randomUnit(x0, z0, noiseSeed);
        double b = randomUnit(x1, z0, noiseSeed);
        double c = randomUnit(x0, z1, noiseSeed);
        double d = randomUnit(x1, z1, noiseSeed);
        return lerp(lerp(a, b, tx), lerp(c, d, tx), tz);
    }

    private static double randomUnit(int x, int z, long noiseSeed) {
        long hash = coordinateHash(x, 0, z, noiseSeed);
        // Keeps the top 53 bits and scales them to [0, 1) before mapping to [-1, 1).
        return ((hash >>> 11) * 0x1.0p-53) * 2.0 - 1.0;
    }

    /**
     * Each coordinate is multiplied by its own odd constant after int-to-long promotion and XORed
     * into the salt. Shift, XOR and multiply rounds then spread every input bit across the whole
     * result. Distinct salts give independent streams for the same coordinates.
     */
    private static long coordinateHash(int x, int y, int z, long value) {
        long hash = value;
        hash ^= x * 7146057691288625177L;
        hash ^= y * -7046029254386353131L;
        hash ^= z * -7723592293110705685L;
        hash ^= hash >>> 30;
        hash *= -4658895280553007687L;
        hash ^= hash >>> 27;
        hash *= -7723592293110705685L;
        return hash ^ (hash >>> 31);
    }

    private static double fade(double value) {
        // This is 3t² - 2t³, which has zero slope at 0 and 1, so neighbouring noise cells meet
        // without creases; for example, fade(0.25) = 0.15625.
        return value * value * (3.0 - 2.0 * value);
    }

    private static double lerp(double a, double b, double amount) {
        return a + (b - a) * amount;
    }

    /**
     * A fresh clone is returned for each placement so that no two placements share a BlockData
     * instance. An id missing from requiredBlockIds throws, and this includes ids returned by
     * RealmSeason.
     */
    private BlockData block(String id) {
        BlockData data = blocks.get(id);
        if (data == null) {
            throw new IllegalStateException("建創界ブロックが未準備です: " + id);
        }
        return data.clone();
    }

    /**
     * Every id that block() may be asked for must appear in this list, because the constructor
     * prepares exactly these entries.
     */
    private static String[] requiredBlockIds() {
        return new String[]{
                "ivory_limestone_bricks", "honey_oak_planks", "brushed_copper", "silver_slate",
                "amethyst_prism_glass", "chalk_garden_bricks", "white_plaster_frame",
                "small_limestone_bricks", "ash_timber", "heavy_bolted_plate", "storm_slate_tiles",
                "obsidian_glass", "earthen_mud_bricks", "tea_house_timber",
                "soot_limestone", "charred_timber", "blackened_copper", "midnight_slate",
                "smoked_arcane_glass", "charcoal_mud_bricks", "black_lacquer_panel",
                "lapis_path_mosaic", "crystal_star_slate", "echo_signal_plate",
                "dew_crystal_masonry", "amethyst_kumiko", "carved_royal_stone",
                "luminous_constellation", "gilded_moonstone", "echo_ruin_wall", "spring_petalmoss",
                "blossom_loam", "dewgrass_masonry", "springroot_soil", "verdant_rootstone",
                "primrose_pathstone", "blossomwood_planks", "pink_blossom_bricks",
                "firefly_bloom_lamp", "dew_jade_inlay", "prismarine_dew_scales",
                "echo_vernal_reliquary", "rosebud_flagstone", "fernshade_flagstone",
                "vernalite_ore", "bloomheart_geode", "sakura_beamwork", "pinkpetal_shingles",
                "glowbud_lantern", "verdant_calcite", "golden_clover_relic", "living_lumen_block",
                "sunlit_sandstone", "turquoise_tide_masonry", "coral_bloom_mosaic",
                "warm_dune_strata", "deep_sunstone", "lapis_wave_path", "palmshade_planks",
                "lime_canopy_masonry", "emerald_jungle_relief", "solar_lantern_block",
                "aquamarine_tide_inlay", "prismarine_coral_scales", "echo_tide_reliquary",
                "pearlsand_pavers", "mirage_flagstone", "solarium_ore", "tideheart_geode",
                "desert_bastion_wall", "golden_ray_pavers", "zenith_beacon_block",
                "sunbleached_ashlar", "gilded_nautilus_relief", "biolume_lagoon_block",
                "amber_leaf_loam", "russet_leaf_carpet", "harvest_fieldstone",
                "rootbound_autumn_soil", "deep_umber_stone", "lapis_wind_path", "maple_timber",
                "harvest_lantern_block", "amber_crystal_inlay", "prismarine_acorn_scales",
                "echo_harvest_reliquary", "orchard_leafstone", "pumpkinfield_pavers", "amberite_ore",
                "emberheart_geode", "walnut_beamwork", "indigo_harvest_roof", "hearthglow_lantern",
                "ashwashed_tuff", "gilded_anvil_relief", "furnacecore_lamp",
                "powder_snowstone", "frosted_tundra_tiles", "moonice_masonry",
                "permafrost_strata", "deep_glacier_stone", "lapis_ice_path", "aurora_crystal_inlay",
                "winter_star_lamp", "prismarine_glacier_scales", "echo_winter_reliquary",
                "cathedral_snowstone", "telescope_floor_tiles", "frostsilver_ore",
                "auroraheart_geode", "moonwhite_observatory_stone", "celestial_ice_window",
                "observatory_star_lamp", "starcut_deepslate_bricks", "gilded_astrolabe_relief"
        };
    }
}
