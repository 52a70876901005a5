/*
 * Sets up and serves a dedicated world built from plugin configuration. `start` loads or creates
 * that world with a seeded `RealmGenerator` and `RealmBiomeProvider`, applies game rules and the
 * world border, loads the chunks around the origin, and builds a sanctuary once, recording its
 * build version in the world's persistent data. The other accessors compute arrival, return-gate,
 * season and boss locations and a protection check from the same `world` and `generator` fields.
 * Until `start` has loaded the world, and again after `close`, those fields are null, so the
 * location methods throw `IllegalStateException`.
 */
package jp.lordavik.architectspalette.dimension;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import jp.lordavik.architectspalette.ArchitectsPalettePlugin;
import jp.lordavik.architectspalette.block.CustomBlockStates;
import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.model.CustomBlockDefinition;

import org.bukkit.Bukkit;
import org.bukkit.GameRules;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.persistence.PersistentDataType;

/**
 * 四季次元を準備・生成する。
 */
public final class RealmWorldManager implements AutoCloseable {
    /**
     * Accepts 1 to 96 letters, digits, underscore, dot, slash or hyphen; upper case passes here
     * and is lowered afterwards.
     */
    private static final Pattern VALID_WORLD_NAME = Pattern.compile("[a-zA-Z0-9_./-]{1,96}");
    /**
     * Floor level of the sanctuary; spawn, arrival and gate positions all stand one block above
     * it, at 79.
     */
    private static final int SANCTUARY_FLOOR_Y = 78;

    private final ArchitectsPalettePlugin plugin;
    private final BlockCatalog catalog;
    private final CustomBlockStates states;
    /**
     * Byte stored in the world's persistent data container recording how far the sanctuary build
     * has progressed.
     */
    private final NamespacedKey sanctuaryVersionKey;
    private World world;
    private RealmGenerator generator;

    public RealmWorldManager(ArchitectsPalettePlugin plugin, BlockCatalog catalog, CustomBlockStates states) {
        this.plugin = plugin;
        this.catalog = catalog;
        this.states = states;
        this.sanctuaryVersionKey = new NamespacedKey(plugin, "realm_sanctuary_version");
    }

    /**
     * When the dimension is disabled this returns with `world` still null, so `isRealm` answers
     * false and the location accessors throw.
     */
    public void start() {
        if (!enabled()) {
            plugin.getLogger().info("建創界ディメンションはconfig.ymlで無効です");
            return;
        }
        String worldName = configuredWorldName();
        long seed = plugin.getConfig().getLong("dimension.seed", 7262026L);
        // The generator is built even for an already loaded world, because the season and boss
        // lookups read heights from it.
        this.generator = new RealmGenerator(seed, this.catalog, this.states);
        this.world = Bukkit.getWorld(worldName);
        // A world already loaded under this name is reused as is; only a missing one is created.
        if (this.world == null) {
            WorldCreator creator = WorldCreator.name(worldName)
                    .environment(World.Environment.NORMAL)
                    .seed(seed)
                    .generateStructures(false)
                    .generator(this.generator)
                    .biomeProvider(new RealmBiomeProvider());
            this.world = Objects.requireNonNull(
                    creator.createWorld(),
                    "建創界ワールドを作成できませんでした: " + worldName);
        }
        // Runs on every start, so edited config values also reach an existing world.
        configureWorld();
        // Chunks are loaded before `ensureSanctuary`, so the platform's blocks are placed in
        // loaded chunks.
        loadSanctuaryChunks();
        if (plugin.getConfig().getBoolean("dimension.sanctuary.generate", true)) {
            ensureSanctuary();
        }
        plugin.getLogger().info("専用ディメンション「建創界アルカリア」を読み込みました: " + this.world.getName()
                + " / seed=" + this.world.getSeed());
    }

    public boolean enabled() {
        return this.plugin.getConfig().getBoolean("dimension.enabled", true);
    }

    public World world() {
        return this.world;
    }

    public boolean isRealm(World candidate) {
        return this.world != null && this.world.equals(candidate);
    }

    /**
     * Before loading, this falls back to the configured name, which throws if the name is
     * malformed.
     */
    public String worldName() {
        return this.world == null ? configuredWorldName() : this.world.getName();
    }

    public Location arrivalLocation() {
        if (this.world == null) {
            throw new IllegalStateException("建創界が読み込まれていません");
        }
        // Centre of block (0, 79, 7): between the origin and the gate volume, which starts at z
        // 12.
        return new Location(this.world, 0.5, SANCTUARY_FLOOR_Y + 1.0, 7.5, 0.0F, 0.0F);
    }

    /** 建創界ポータルフレームの内側の最も低い空気ブロックを返す。 */
    public Location returnGateInteriorLowerLeft() {
        if (this.world == null) {
            throw new IllegalStateException("建創界が読み込まれていません");
        }
        // Lies inside the air volume x -4..4, y 79..85, z 12..16 carved by `clearGateVolume`.
        return new Location(this.world, -1.0, SANCTUARY_FLOOR_Y + 1.0, 14.0);
    }

    public boolean isProtected(Location location) {
        if (!this.plugin.getConfig().getBoolean("dimension.sanctuary.protect", true)
                || !isRealm(location.getWorld())) {
            return false;
        }
        // Distance is measured on the horizontal plane from the origin, ignoring Y, and the radius
        // is never below 8. With the default 36, a point at x 30, z 20 gives 900 + 400 = 1300,
        // above 1296, so it is not protected.
        int radius = Math.max(8, this.plugin.getConfig().getInt("dimension.sanctuary.protection-radius", 36));
        double x = location.getX();
        double z = location.getZ();
        return x * x + z * z <= (double) radius * radius;
    }

    public Location fallbackReturnLocation() {
        // Takes the first world in server order that is not the realm; the spawn is cloned before
        // the half-block offset, so the world's own spawn location is not modified.
        World primary = Bukkit.getWorlds().stream()
                .filter(candidate -> !isRealm(candidate))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("帰還先ワールドがありません"));
        return primary.getSpawnLocation().clone().add(0.5, 0.0, 0.5);
    }

    public int sanctuaryFloorY() {
        return SANCTUARY_FLOOR_Y;
    }

    public Location seasonLocation(RealmSeason season) {
        if (this.world == null || this.generator == null) {
            throw new IllegalStateException("建創界が読み込まれていません");
        }
        int x = season.anchorX();
        int z = season.anchorZ();
        // `floorDiv` keeps negative coordinates in the right chunk: x -1 lies in chunk -1, where
        // `/ 16` would give 0.
        this.world.getChunkAt(Math.floorDiv(x, 16), Math.floorDiv(z, 16)).load(true);
        // The height comes from the generator's formula, not from reading the world, and the
        // player stands one block above it.
        int y = this.generator.surfaceHeightAt(x, z) + 1;
        return new Location(this.world, x + 0.5, y, z + 0.5, 0.0F, 0.0F);
    }

    public Location bossLocation(RealmSeason season) {
        if (this.world == null || this.generator == null) {
            throw new IllegalStateException("建創界が読み込まれていません");
        }
        // Each axis moves 160 blocks further from the origin, with a zero anchor treated as
        // positive. An anchor of (-300, 0) gives (-460, 160).
        int outwardX = season.anchorX() >= 0 ? 160 : -160;
        int outwardZ = season.anchorZ() >= 0 ? 160 : -160;
        int x = season.anchorX() + outwardX;
        int z = season.anchorZ() + outwardZ;
        this.world.getChunkAt(Math.floorDiv(x, 16), Math.floorDiv(z, 16)).load(true);
        int y = this.generator.surfaceHeightAt(x, z) + 1;
        return new Location(this.world, x + 0.5, y, z + 0.5, 0.0F, 0.0F);
    }

    public String seasonDiagnostic(RealmSeason season) {
        // Reuses `seasonLocation`, so it throws in the same cases; the block examined is the one
        // beneath the standing position.
        Location location = seasonLocation(season);
        int x = location.getBlockX();
        int y = location.getBlockY() - 1;
        int z = location.getBlockZ();
        // Reports the custom block id when the block carries a definition, otherwise the vanilla
        // material key.
        String blockId = this.states.definitionOf(this.world.getBlockAt(x, y, z))
                .map(CustomBlockDefinition::id)
                .orElse(this.world.getBlockAt(x, y, z).getType().getKey().asString());
        return season.nameJa() + " / " + season.key() + " / biome="
                + this.world.getBiome(x, y, z).getKey().asString() + " / surface=" + blockId
                + " / anchor=" + x + "," + location.getBlockY() + "," + z;
    }

    /**
     * Only game rules, time, weather and border are reapplied; world name, seed and sanctuary stay
     * as they are.
     */
    public void reloadConfiguration() {
        if (this.world != null) {
            configureWorld();
        }
    }

    private void configureWorld() {
        this.world.setAutoSave(true);
        this.world.setSpawnLocation(0, SANCTUARY_FLOOR_Y + 1, 0);
        this.world.setGameRule(GameRules.SPAWN_MOBS,
                this.plugin.getConfig().getBoolean("dimension.mob-spawning", false));
        this.world.setGameRule(GameRules.ADVANCE_TIME,
                this.plugin.getConfig().getBoolean("dimension.daylight-cycle", true));
        this.world.setGameRule(GameRules.ADVANCE_WEATHER,
                this.plugin.getConfig().getBoolean("dimension.weather-cycle", false));
        this.world.setGameRule(GameRules.KEEP_INVENTORY,
                this.plugin.getConfig().getBoolean("dimension.keep-inventory", false));
        // The time is reset on each call; with the daylight cycle on, it advances from there.
        this.world.setTime(this.plugin.getConfig().getLong("dimension.fixed-time", 6000L));
        this.world.setStorm(false);
        this.world.setThundering(false);
        // Keeps the border between 256 and 59,999,968 blocks; for example, a configured 100
        // becomes 256.
        double borderSize = Math.clamp(
                this.plugin.getConfig().getDouble("dimension.border-size", 12000.0),
                256.0,
                5.9999968E7);
        this.world.getWorldBorder().setCenter(0.0, 0.0);
        this.world.getWorldBorder().setSize(borderSize);
    }

    private void loadSanctuaryChunks() {
        // A 7 by 7 chunk square, covering block coordinates -48 to 63 on each axis, which contains
        // the whole platform of radius 28.
        for (int chunkX = -3; chunkX <= 3; chunkX++) {
            for (int chunkZ = -3; chunkZ <= 3; chunkZ++) {
                this.world.getChunkAt(chunkX, chunkZ).load(true);
            }
        }
    }

    private void ensureSanctuary() {
        Byte version = this.world.getPersistentDataContainer().get(this.sanctuaryVersionKey, PersistentDataType.BYTE);
        // A missing value counts as 0; the unsigned conversion makes a negative stored byte read
        // as 128 to 255, which skips the build.
        int currentVersion = version == null ? 0 : Byte.toUnsignedInt(version);
        // Version 0 builds the platform and the pedestals, version 1 adds only the pedestals, and
        // 2 or higher does nothing.
        if (currentVersion >= 2) {
            return;
        }
        if (currentVersion < 1) {
            buildSanctuaryPlatform();
        }
        buildSeasonPedestals();
        // Written only after every placement succeeds, so an exception from `place` leaves the
        // version unchanged and the next start tries again.
        this.world.getPersistentDataContainer().set(this.sanctuaryVersionKey, PersistentDataType.BYTE, (byte) 2);
        this.plugin.getLogger().info("建創界の帰還大神殿を四季仕様へ更新しました");
    }

    private void buildSanctuaryPlatform() {
        int radius = 28;
        int floorY = SANCTUARY_FLOOR_Y;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int distanceSquared = x * x + z * z;
                if (distanceSquared > radius * radius) {
                    continue;
                }
                // Clears y 79 to 95 across the disc, without physics updates, before laying a
                // foundation at 77 and the floor at 78.
                for (int y = floorY + 1; y <= floorY + 17; y++) {
                    this.world.getBlockAt(x, y, z).setType(Material.AIR, false);
                }
                place(x, floorY - 1, z, "iron_clamped_limestone");
                place(x, floorY, z, plazaBlock(x, z, distanceSquared, radius));
            }
        }
        buildCardinalPaths(floorY);
        buildTempleColumns(floorY);
        buildOuterBalustrade(floorY, radius);
        // Runs after the decorative steps, so the gate volume ends up as air.
        clearGateVolume(floorY);
    }

    private String plazaBlock(int x, int z, int distanceSquared, int radius) {
        // The checks run in priority order. The five-block cross comes first, then the outer ring
        // at squared distance 625 or more, then diagonal stripes. For (5, 6): not in the cross, 61
        // is below 625, and 11 mod 11 is 0, so it gets filigree stone.
        if (Math.abs(x) <= 2 || Math.abs(z) <= 2) {
            return "lapis_path_mosaic";
        }
        int outer = radius - 3;
        if (distanceSquared >= outer * outer) {
            return "gilded_garden_relief";
        }
        if (Math.floorMod(x + z, 11) == 0) {
            return "golden_filigree_stone";
        }
        return "ivory_limestone_bricks";
    }

    private void buildCardinalPaths(int floorY) {
        // Both paths are five blocks wide and run from -26 to 26, so they stay inside the disc of
        // radius 28.
        for (int offset = -26; offset <= 26; offset++) {
            for (int width = -2; width <= 2; width++) {
                place(width, floorY, offset, "lapis_path_mosaic");
                place(offset, floorY, width, "lapis_path_mosaic");
            }
        }
    }

    private void buildTempleColumns(int floorY) {
        // Each column has a base at 79, a shaft from 80 to 88, a capital at 89 and a light at 90.
        int[][] columns = {
                {-16, -16}, {16, -16}, {-16, 16}, {16, 16},
                {-8, -20}, {8, -20}, {-20, -8}, {-20, 8}, {20, -8}, {20, 8}
        };
        for (int[] column : columns) {
            int x = column[0];
            int z = column[1];
            place(x, floorY + 1, z, "echo_reliquary_stone");
            for (int y = floorY + 2; y <= floorY + 10; y++) {
                place(x, y, z, "carved_royal_stone");
            }
            place(x, floorY + 11, z, "golden_filigree_stone");
            place(x, floorY + 12, z, "luminous_constellation");
        }
        // Beams at y 89 leave a seven-block gap over each path. The z loop runs last, so the four
        // corner capitals at (±16, ±16) end up as echo_void_slate.
        for (int x = -16; x <= 16; x++) {
            if (Math.abs(x) <= 3) continue;
            place(x, floorY + 11, -16, "gilded_moonstone");
            place(x, floorY + 11, 16, "gilded_moonstone");
        }
        for (int z = -16; z <= 16; z++) {
            if (Math.abs(z) <= 3) continue;
            place(-16, floorY + 11, z, "echo_void_slate");
            place(16, floorY + 11, z, "echo_void_slate");
        }
    }

    private void buildOuterBalustrade(int floorY, int radius) {
        int ring = radius - 1;
        // Ninety posts at 4-degree steps on radius 27, with rounded coordinates; every fourth
        // post, 23 in all, gets rune glass on top.
        for (int angle = 0; angle < 360; angle += 4) {
            double radians = Math.toRadians(angle);
            int x = (int) Math.round(Math.cos(radians) * ring);
            int z = (int) Math.round(Math.sin(radians) * ring);
            place(x, floorY + 1, z, "iron_gate_masonry");
            if (angle % 16 == 0) {
                place(x, floorY + 2, z, "luminous_rune_glass");
            }
        }
    }

    /**
     * One pedestal per quadrant, ten blocks out on each axis.
     */
    private void buildSeasonPedestals() {
        int floorY = SANCTUARY_FLOOR_Y;
        buildSeasonPedestal(10, -10, floorY, "spring_petalmoss", "blossomwood_planks", "firefly_bloom_lamp");
        buildSeasonPedestal(10, 10, floorY, "sunlit_sandstone", "turquoise_tide_masonry", "solar_lantern_block");
        buildSeasonPedestal(-10, 10, floorY, "amber_leaf_loam", "maple_timber", "harvest_lantern_block");
        buildSeasonPedestal(-10, -10, floorY, "powder_snowstone", "silver_pine_timber", "winter_star_lamp");
    }

    private void buildSeasonPedestal(int centerX, int centerZ, int floorY,
            String floorBlock, String pillarBlock, String lightBlock) {
        for (int x = centerX - 2; x <= centerX + 2; x++) {
            for (int z = centerZ - 2; z <= centerZ + 2; z++) {
                place(x, floorY, z, floorBlock);
            }
        }
        for (int y = floorY + 1; y <= floorY + 4; y++) {
            place(centerX, y, centerZ, pillarBlock);
        }
        place(centerX, floorY + 5, centerZ, lightBlock);
    }

    private void clearGateVolume(int floorY) {
        for (int x = -4; x <= 4; x++) {
            for (int y = floorY + 1; y <= floorY + 7; y++) {
                for (int z = 12; z <= 16; z++) {
                    this.world.getBlockAt(x, y, z).setType(Material.AIR, false);
                }
            }
        }
    }

    /**
     * An id missing from the catalog aborts the whole build with an exception; blocks already
     * placed stay in the world.
     */
    private void place(int x, int y, int z, String blockId) {
        Block block = this.world.getBlockAt(x, y, z);
        CustomBlockDefinition definition = this.catalog.find(blockId)
                .orElseThrow(() -> new IllegalStateException("大神殿用ブロックがありません: " + blockId));
        this.states.place(block, definition);
    }

    private String configuredWorldName() {
        String value = this.plugin.getConfig().getString(
                "dimension.world-name",
                "architects_palette_realm");
        // Trims the value and checks it before lowercasing, so "  My_Realm " becomes "my_realm".
        value = value == null ? "architects_palette_realm" : value.trim();
        if (!VALID_WORLD_NAME.matcher(value).matches()) {
            throw new IllegalStateException("dimension.world-nameの書式が不正です: " + value);
        }
        return value.toLowerCase(Locale.ROOT);
    }

    @Override
    public void close() {
        // Only drops the references; the world itself stays loaded.
        this.world = null;
        this.generator = null;
    }
}
