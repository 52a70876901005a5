/*
 * Loads blocks.yml into a fixed catalog of custom blocks that can be looked up both by logical ID
 * and by note block state (instrument, note, powered). load(JavaPlugin) first writes the bundled
 * file if none exists, or backs up and replaces a file with an older catalog version, then reads
 * it from disk. load(File, Logger) turns each theme's pipe-separated block lines into definitions
 * placed at the theme's instrument, with the list index as the note, unpowered. addBuildingParts
 * then derives eight part variants from the first four blocks of every theme and gives them spare
 * states. Any malformed or duplicate entry stops loading with an exception.
 */
package jp.lordavik.architectspalette.catalog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import jp.lordavik.architectspalette.model.BlockTheme;
import jp.lordavik.architectspalette.model.CustomBlockDefinition;

import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * blocks.ymlから読み込む不変カタログ。
 * 各IDはインスタンスをちょうど1つだけ保持し、同じ参照を返す。
 */
public final class BlockCatalog {
    /**
     * load rejects every other value, and migrateBundledCatalog replaces files marked 1 to 3.
     */
    private static final int CURRENT_CATALOG_VERSION = 4;
    /**
     * Number of leading blocks per theme that get building parts; for example, 3 themes give 12
     * sources, and 12 × 8 part types need 96 free states.
     */
    private static final int PART_SOURCES_PER_THEME = 4;
    /**
     * Only lowercase characters are allowed, so IDs written with capitals in the YAML are
     * rejected, while find lowercases its input.
     */
    private static final Pattern VALID_ID = Pattern.compile("[a-z0-9_./-]+");
    /**
     * Each source takes states in this order, and outputAmount becomes the part's craft output in
     * place of output-per-craft.
     */
    private static final List<PartType> BUILDING_PART_TYPES = List.of(
            new PartType("stairs", "の階段", 4),
            new PartType("slab", "のハーフブロック", 6),
            new PartType("fence", "の柵", 3),
            new PartType("wall", "の塀", 6),
            new PartType("pillar", "の柱", 4),
            new PartType("beam", "の梁", 6),
            new PartType("panel", "の装飾パネル", 8),
            new PartType("cornice", "のコーニス", 4));
    /**
     * These instruments' 25 unpowered notes are offered to parts after the powered states run out;
     * notes a theme already uses are skipped, so at most 6 × 25 = 150 come from here.
     */
    private static final List<Instrument> PART_OVERFLOW_INSTRUMENTS = List.of(
            Instrument.PIANO,
            Instrument.BASS_DRUM,
            Instrument.SNARE_DRUM,
            Instrument.BIT,
            Instrument.TRUMPET,
            Instrument.TRUMPET_EXPOSED);

    /**
     * Keeps insertion order: theme blocks in file order, then all parts.
     */
    private final Map<String, CustomBlockDefinition> byId;
    /**
     * Keys match by record equality, so a lookup needs the exact instrument, note and powered
     * flag.
     */
    private final Map<StateKey, CustomBlockDefinition> byState;
    private final Map<String, BlockTheme> themes;

    private BlockCatalog(
            Map<String, CustomBlockDefinition> byId,
            Map<StateKey, CustomBlockDefinition> byState,
            Map<String, BlockTheme> themes) {
        // Copying means later changes to the maps built during loading cannot show through.
        this.byId = Collections.unmodifiableMap(new LinkedHashMap<>(byId));
        this.byState = Map.copyOf(byState);
        this.themes = Collections.unmodifiableMap(new LinkedHashMap<>(themes));
    }

    public static BlockCatalog load(JavaPlugin plugin) {
        File file = new File(plugin.getDataFolder(), "blocks.yml");
        // A missing file gets the bundled copy without overwriting; either way, the catalog is
        // then read back from disk.
        if (!file.isFile()) {
            plugin.saveResource("blocks.yml", false);
        } else {
            migrateBundledCatalog(plugin, file);
        }
        return load(file, plugin.getLogger());
    }

    static BlockCatalog load(File file, Logger logger) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        // The -1 default makes a file with no version key fail the check.
        int version = yaml.getInt("catalog-version", -1);
        if (version != CURRENT_CATALOG_VERSION) {
            throw new IllegalStateException("未対応のblocks.yml catalog-version: " + version);
        }
        // Defaults to 8 and must fit in one stack of 64; it applies to every theme block.
        int output = yaml.getInt("output-per-craft", 8);
        if (output < 1 || output > 64) {
            throw new IllegalStateException("output-per-craftは1～64で指定してください");
        }

        ConfigurationSection themesSection = requireSection(yaml, "themes");
        Map<String, CustomBlockDefinition> byId = new LinkedHashMap<>();
        Map<StateKey, CustomBlockDefinition> byState = new LinkedHashMap<>();
        Map<String, BlockTheme> themes = new LinkedHashMap<>();

        for (String themeId : themesSection.getKeys(false)) {
            ConfigurationSection themeSection = requireSection(themesSection, themeId);
            validateId(themeId, "テーマID");
            String nameJa = requireText(themeSection, "name-ja");
            Instrument instrument = parseInstrument(requireText(themeSection, "instrument"), themeId);
            Material baseMaterial = parseMaterial(requireText(themeSection, "base-material"), themeId);
            // Upper-cased but not checked against any sound list here.
            String sound = themeSection.getString("sound", "STONE").toUpperCase(Locale.ROOT);
            List<String> palette = themeSection.getStringList("palette");
            BlockTheme theme = new BlockTheme(themeId, nameJa, instrument, baseMaterial, sound, palette);
            if (themes.putIfAbsent(themeId, theme) != null) {
                throw new IllegalStateException("テーマIDが重複しています: " + themeId);
            }

            List<String> rawBlocks = themeSection.getStringList("blocks");
            if (rawBlocks.isEmpty()) {
                throw new IllegalStateException("ブロック定義が空です: " + themeId);
            }
            // The cap matches the note range 0 to 24, because the index becomes the note.
            if (rawBlocks.size() > 25) {
                throw new IllegalStateException(themeId + " のブロック数は25個までです");
            }
            for (int i = 0; i < rawBlocks.size(); i++) {
                // The -1 limit keeps trailing empty fields, so "x|name|pattern|" gives four fields
                // with an empty material, which parseMaterial rejects.
                String[] fields = rawBlocks.get(i).split("\\|", -1);
                if (fields.length != 4) {
                    throw new IllegalStateException(themeId + " blocks[" + i + "] の書式が不正です");
                }
                String id = fields[0].trim();
                String nameJaBlock = fields[1].trim();
                String texturePattern = fields[2].trim();
                // The material is parsed before the ID is checked, so a bad material is reported
                // with the raw ID.
                Material accent = parseMaterial(fields[3].trim(), id);
                validateId(id, "ブロックID");
                if (nameJaBlock.isBlank() || texturePattern.isBlank()) {
                    throw new IllegalStateException("名称または模様が空です: " + id);
                }
                CustomBlockDefinition definition = new CustomBlockDefinition(
                        id, nameJaBlock, texturePattern, accent, i, output, theme);
                if (byId.putIfAbsent(id, definition) != null) {
                    throw new IllegalStateException("ブロックIDが重複しています: " + id);
                }
                // Every theme has a block at note 0, so two themes that name the same instrument
                // always collide here.
                StateKey state = new StateKey(instrument, i, false);
                if (byState.putIfAbsent(state, definition) != null) {
                    throw new IllegalStateException("ブロックステートが重複しています: " + state);
                }
            }
        }
        // Runs after all themes, so overflow candidates exclude every theme block's state.
        addBuildingParts(byId, byState, themes);
        if (byId.isEmpty()) {
            throw new IllegalStateException("blocks.ymlにブロックがありません");
        }
        logger.info("建築ブロック " + byId.size() + " 種 / テーマ " + themes.size() + " 個を読み込みました");
        return new BlockCatalog(byId, byState, themes);
    }

    /**
     * Null gives empty; other input is lowercased and loses any namespace prefix.
     */
    public Optional<CustomBlockDefinition> find(String id) {
        if (id == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(byId.get(normalizeLogicalId(id)));
    }

    /**
     * Finds only unpowered states, which hold theme blocks and overflow parts.
     */
    public Optional<CustomBlockDefinition> find(Instrument instrument, int note) {
        return find(instrument, note, false);
    }

    public Optional<CustomBlockDefinition> find(Instrument instrument, int note, boolean powered) {
        return Optional.ofNullable(byState.get(new StateKey(instrument, note, powered)));
    }

    public Collection<CustomBlockDefinition> all() {
        return byId.values();
    }

    public Collection<BlockTheme> themes() {
        return themes.values();
    }

    /**
     * Lowercases but does not strip a namespace, unlike find.
     */
    public Optional<BlockTheme> theme(String id) {
        return Optional.ofNullable(themes.get(id == null ? null : id.toLowerCase(Locale.ROOT)));
    }

    /**
     * Scans all blocks in catalog order, so the result lists the theme's own blocks before its
     * parts.
     */
    public List<CustomBlockDefinition> inTheme(String themeId) {
        BlockTheme theme = themes.get(themeId == null ? null : themeId.toLowerCase(Locale.ROOT));
        if (theme == null) {
            return List.of();
        }
        List<CustomBlockDefinition> result = new ArrayList<>();
        for (CustomBlockDefinition block : byId.values()) {
            if (block.theme().id().equals(theme.id())) {
                result.add(block);
            }
        }
        return List.copyOf(result);
    }

    public List<String> blockIds() {
        return List.copyOf(byId.keySet());
    }

    public List<String> themeIds() {
        return List.copyOf(themes.keySet());
    }

    /**
     * Counts part states as well, so overflow instruments taken by parts also return true.
     */
    public boolean usesInstrument(Instrument instrument) {
        return byState.keySet().stream().anyMatch(state -> state.instrument() == instrument);
    }

    private record StateKey(Instrument instrument, int note, boolean powered) {
    }

    private record PartType(String id, String nameSuffixJa, int outputAmount) {
    }

    /**
     * For example, "Architects_Palette:Brick_Stairs" becomes "brick_stairs".
     */
    private static String normalizeLogicalId(String rawId) {
        String id = rawId.toLowerCase(Locale.ROOT);
        String namespace = "architects_palette:";
        return id.startsWith(namespace) ? id.substring(namespace.length()) : id;
    }

    /**
     * A missing section throws NullPointerException rather than IllegalStateException.
     */
    private static ConfigurationSection requireSection(ConfigurationSection parent, String path) {
        return Objects.requireNonNull(parent.getConfigurationSection(path),
                "blocks.ymlにセクションがありません: " + path);
    }

    private static String requireText(ConfigurationSection section, String key) {
        String value = section.getString(key);
        if (value == null || value.isBlank()) {
            throw new IllegalStateException("blocks.ymlの値が空です: " + section.getCurrentPath() + "." + key);
        }
        return value.trim();
    }

    private static Instrument parseInstrument(String rawValue, String ownerId) {
        try {
            // Case-insensitive because the value is upper-cased before valueOf.
            return Instrument.valueOf(rawValue.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            throw new IllegalStateException(
                    "不明なinstrument: " + rawValue + " (" + ownerId + ")",
                    exception);
        }
    }

    private static Material parseMaterial(String rawValue, String ownerId) {
        // matchMaterial accepts loose names; air is rejected, so a block never resolves to empty
        // space.
        Material material = Material.matchMaterial(rawValue);
        if (material == null || material.isAir()) {
            throw new IllegalStateException("不明なMaterial: " + rawValue + " (" + ownerId + ")");
        }
        return material;
    }

    private static void validateId(String id, String kind) {
        if (!VALID_ID.matcher(id).matches()) {
            throw new IllegalStateException(kind + "に使えない文字があります: " + id);
        }
    }

    private static void addBuildingParts(
            Map<String, CustomBlockDefinition> byId,
            Map<StateKey, CustomBlockDefinition> byState,
            Map<String, BlockTheme> themes) {
        // Taken before any part exists, so only theme blocks can be sources; each theme takes its
        // first four in file order.
        List<CustomBlockDefinition> definitions = new ArrayList<>(byId.values());
        List<CustomBlockDefinition> sources = new ArrayList<>();
        for (BlockTheme theme : themes.values()) {
            int selected = 0;
            for (CustomBlockDefinition definition : definitions) {
                if (definition.theme().id().equals(theme.id())) {
                    sources.add(definition);
                    if (++selected == PART_SOURCES_PER_THEME) {
                        break;
                    }
                }
            }
            // A theme with fewer than four blocks fails the whole load.
            if (selected != PART_SOURCES_PER_THEME) {
                throw new IllegalStateException(
                        theme.id() + " は建築パーツ元ブロックを4種確保できません");
            }
        }

        // First candidates are the powered twins of each theme block's own state, in catalog
        // order.
        List<StateKey> states = new ArrayList<>();
        for (CustomBlockDefinition definition : definitions) {
            states.add(new StateKey(definition.stateInstrument(), definition.note(), true));
        }
        for (Instrument instrument : PART_OVERFLOW_INSTRUMENTS) {
            for (int note = 0; note < 25; note++) {
                StateKey state = new StateKey(instrument, note, false);
                if (!byState.containsKey(state)) {
                    states.add(state);
                }
            }
        }
        // For example, 2 themes of 10 blocks give 20 powered states plus up to 150 overflow
        // states, against 2 × 4 × 8 = 64 needed.
        int needed = sources.size() * BUILDING_PART_TYPES.size();
        if (states.size() < needed) {
            throw new IllegalStateException(
                    "建築パーツ用note block stateが不足しています: " + states.size() + " / " + needed);
        }

        // One counter runs across all sources, so powered states go to the earliest sources and
        // overflow states to later ones.
        int index = 0;
        for (CustomBlockDefinition source : sources) {
            for (PartType part : BUILDING_PART_TYPES) {
                StateKey state = states.get(index++);
                // For example, a source "brick" gives "brick_stairs"; if a theme block already has
                // that ID, loading fails.
                String id = source.id() + "_" + part.id();
                CustomBlockDefinition definition = new CustomBlockDefinition(
                        id,
                        source.nameJa() + part.nameSuffixJa(),
                        source.texturePattern(),
                        source.accentMaterial(),
                        state.note(),
                        part.outputAmount(),
                        source.theme(),
                        state.instrument(),
                        state.powered(),
                        source.id(),
                        part.id());
                if (byId.putIfAbsent(id, definition) != null) {
                    throw new IllegalStateException("建築パーツIDが重複しています: " + id);
                }
                if (byState.putIfAbsent(state, definition) != null) {
                    throw new IllegalStateException("建築パーツstateが重複しています: " + state);
                }
            }
        }
        // index rises once per part, so it equals needed once the loops finish.
        if (index != needed) {
            throw new IllegalStateException("建築パーツ生成件数が一致しません");
        }
    }

    /**
     * A current file is left alone and an out-of-range version throws; otherwise the old file is
     * copied aside and then overwritten with the bundled file.
     */
    private static void migrateBundledCatalog(JavaPlugin plugin, File file) {
        int version = YamlConfiguration.loadConfiguration(file).getInt("catalog-version", -1);
        if (version == CURRENT_CATALOG_VERSION) {
            return;
        }
        if (version < 1 || version > CURRENT_CATALOG_VERSION) {
            throw new IllegalStateException("移行できないblocks.yml catalog-version: " + version);
        }

        Path source = file.toPath();
        // Files.copy is called without replace options and fails if the target exists, so a name
        // that is not yet taken is chosen.
        Path preservedCopy = nextBackupPath(plugin.getDataFolder().toPath(), version);
        try {
            Files.copy(source, preservedCopy);
            // Overwrites with the bundled file, so the user's edits remain only in the backup.
            plugin.saveResource("blocks.yml", true);
        } catch (IOException exception) {
            throw new IllegalStateException(
                    "blocks.ymlの移行バックアップに失敗しました", exception);
        }
        plugin.getLogger().warning("blocks.ymlをcatalog-version " + version
                + "から" + CURRENT_CATALOG_VERSION + "へ更新しました。"
                + "旧ファイル: " + preservedCopy.getFileName());
    }

    /**
     * Tries blocks-v3-backup.yml first, then blocks-v3-backup-2.yml, blocks-v3-backup-3.yml and so
     * on, until a name is free.
     */
    private static Path nextBackupPath(Path dataFolder, int version) {
        Path candidate = dataFolder.resolve("blocks-v" + version + "-backup.yml");
        int suffix = 2;
        while (Files.exists(candidate)) {
            candidate = dataFolder.resolve("blocks-v" + version + "-backup-" + suffix + ".yml");
            suffix++;
        }
        return candidate;
    }
}
