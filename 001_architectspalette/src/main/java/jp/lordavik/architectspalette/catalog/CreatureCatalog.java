/*
 * Loads mobs.yml from the plugin data folder into a read-only catalog of companion foods, boss
 * rewards and creature definitions, and refuses to build the catalog if any entry is malformed.
 * load runs in a fixed order. Foods are parsed first, then rewards, which are checked against the
 * foods for id clashes. Creatures come next and must point to a food of the same season, and a
 * boss must also point to a reward of the same season. A roster check of counts per season runs
 * last. Each check throws instead of skipping the entry, so a partly valid file never yields a
 * catalog.
 */
package jp.lordavik.architectspalette.catalog;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import jp.lordavik.architectspalette.dimension.RealmSeason;
import jp.lordavik.architectspalette.model.BossRewardDefinition;
import jp.lordavik.architectspalette.model.CreatureDefinition;
import jp.lordavik.architectspalette.model.CreatureDisposition;
import jp.lordavik.architectspalette.model.CreatureFoodDefinition;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * mobs.yml から、種族個体・好物・ボス固有報酬を強く検証しつつ読み込む。
 */
public final class CreatureCatalog {
    /**
     * Only version 1 is accepted; a missing catalog-version key reads as -1 and is rejected in the
     * same way.
     */
    private static final int CURRENT_CATALOG_VERSION = 1;
    /**
     * matches() requires the whole id to fit and the + needs at least one character, so "Foo", "a
     * b" and the empty string are all rejected.
     */
    private static final Pattern VALID_ID = Pattern.compile("[a-z0-9_./-]+");

    /**
     * All maps keep the YAML key order because the constructor copies them into LinkedHashMap
     * before wrapping them as unmodifiable.
     */
    private final Map<String, CreatureFoodDefinition> foods;
    private final Map<String, BossRewardDefinition> rewards;
    private final Map<String, CreatureDefinition> creatures;
    /**
     * Built once in the constructor so inSeason can answer without filtering on each call.
     */
    private final Map<RealmSeason, List<CreatureDefinition>> bySeason;

    private CreatureCatalog(
            Map<String, CreatureFoodDefinition> foods,
            Map<String, BossRewardDefinition> rewards,
            Map<String, CreatureDefinition> creatures
    ) {
        // Copying before wrapping means later changes to the maps that load passed in cannot show
        // through the catalog.
        this.foods = Collections.unmodifiableMap(new LinkedHashMap<>(foods));
        this.rewards = Collections.unmodifiableMap(new LinkedHashMap<>(rewards));
        this.creatures = Collections.unmodifiableMap(new LinkedHashMap<>(creatures));
        // Every season gets an entry, even one with no creatures, and each list is an unmodifiable
        // toList result in YAML order.
        Map<RealmSeason, List<CreatureDefinition>> grouped = new EnumMap<>(RealmSeason.class);
        for (RealmSeason season : RealmSeason.values()) {
            grouped.put(season, creatures.values().stream()
                    .filter(definition -> definition.season() == season)
                    .toList());
        }
        this.bySeason = Collections.unmodifiableMap(grouped);
    }

    /**
     * The parse order matters: rewards need the foods for the clash check, and creatures need both
     * maps to resolve their references.
     */
    public static CreatureCatalog load(
            JavaPlugin plugin,
            BlockCatalog blocks,
            SeasonalItemCatalog seasonalItems
    ) {
        File file = new File(plugin.getDataFolder(), "mobs.yml");
        // With replace set to false, the bundled default is copied only when the file is absent,
        // so an edited mobs.yml is kept.
        if (!file.isFile()) {
            plugin.saveResource("mobs.yml", false);
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        int version = yaml.getInt("catalog-version", -1);
        if (version != CURRENT_CATALOG_VERSION) {
            throw new IllegalStateException("未対応のmobs.yml catalog-version: " + version);
        }

        Map<String, CreatureFoodDefinition> foods = parseFoods(requireSection(yaml, "foods"), blocks, seasonalItems);
        Map<String, BossRewardDefinition> rewards =
                parseRewards(requireSection(yaml, "boss-rewards"), blocks, seasonalItems, foods);
        Map<String, CreatureDefinition> creatures =
                parseCreatures(requireSection(yaml, "mobs"), foods, rewards);
        // Runs after every entry has parsed, so the counts cover the complete set.
        validateRoster(creatures);
        plugin.getLogger().info("建創界専用Mob " + creatures.size() + " 種 / 仲間用食料 " + foods.size()
                + " 種 / ボス報酬 " + rewards.size() + " 種を読み込みました");
        return new CreatureCatalog(foods, rewards, creatures);
    }

    public Optional<CreatureDefinition> findCreature(String id) {
        // normalizeLogicalId turns null into "", which no stored key can equal because VALID_ID
        // needs at least one character, so a null id gives an empty Optional.
        return Optional.ofNullable(creatures.get(normalizeLogicalId(id)));
    }

    public Optional<CreatureFoodDefinition> findFood(String id) {
        return Optional.ofNullable(foods.get(normalizeLogicalId(id)));
    }

    public Optional<BossRewardDefinition> findReward(String id) {
        return Optional.ofNullable(rewards.get(normalizeLogicalId(id)));
    }

    public Collection<CreatureDefinition> creatures() {
        // Returns the unmodifiable map's value view, so callers cannot add or remove creatures
        // through it.
        return creatures.values();
    }

    public Collection<CreatureFoodDefinition> foods() {
        return foods.values();
    }

    public Collection<BossRewardDefinition> rewards() {
        return rewards.values();
    }

    public List<CreatureDefinition> inSeason(RealmSeason season) {
        // The constructor filled every season, so the List.of() fallback is only reached for a
        // null season.
        return bySeason.getOrDefault(season, List.of());
    }

    public List<CreatureDefinition> naturalInSeason(RealmSeason season) {
        return inSeason(season).stream()
                .filter(definition -> !definition.boss())
                .toList();
    }

    public Optional<CreatureDefinition> boss(RealmSeason season) {
        // validateRoster allows exactly one BOSS per season, so findFirst returns that single
        // boss.
        return inSeason(season).stream()
                .filter(CreatureDefinition::boss)
                .findFirst();
    }

    /**
     * Unlike creatures, foods are not pre-grouped, so this filters the whole map on every call.
     */
    public List<CreatureFoodDefinition> foodsInSeason(RealmSeason season) {
        return foods.values().stream()
                .filter(food -> food.season() == season)
                .toList();
    }

    public List<String> creatureIds() {
        // List.copyOf gives the caller a snapshot of the ids in YAML order.
        return List.copyOf(creatures.keySet());
    }

    public List<String> foodIds() {
        return List.copyOf(foods.keySet());
    }

    private static Map<String, CreatureFoodDefinition> parseFoods(
            ConfigurationSection root,
            BlockCatalog blocks,
            SeasonalItemCatalog seasonalItems
    ) {
        Map<String, CreatureFoodDefinition> result = new LinkedHashMap<>();
        for (String id : root.getKeys(false)) {
            // Food ids must not collide with block ids, seasonal item ids or earlier food ids.
            // There are no rewards yet, so an empty map fills the rewards slot.
            validateAvailableId(id, blocks, seasonalItems, result, Map.of());
            ConfigurationSection section = requireSection(root, id);
            RealmSeason season = parseSeason(requireText(section, "season"), id);
            Material material = parseItemMaterial(requireText(section, "base-material"), id);
            // Absent values default to nutrition 1 and saturation 0.1. The allowed ranges are 1 to
            // 20 and 0.0 to 2.0, so nutrition 0, saturation 2.5 or a NaN saturation is rejected.
            int nutrition = section.getInt("nutrition", 1);
            double saturation = section.getDouble("saturation", 0.1D);
            if (nutrition < 1 || nutrition > 20 || !Double.isFinite(saturation)
                    || saturation < 0.0D || saturation > 2.0D) {
                throw new IllegalStateException("食料値が不正です: " + id);
            }
            CreatureFoodDefinition definition = new CreatureFoodDefinition(
                    id,
                    requireText(section, "name-ja"),
                    requireText(section, "name-en"),
                    season,
                    material,
                    requireText(section, "texture-style"),
                    nutrition,
                    saturation
            );
            result.put(id, definition);
        }
        // The count is checked after the loop, so the file must define exactly eight foods, no
        // more and no fewer.
        if (result.size() != 8) {
            throw new IllegalStateException("仲間用食料は8種必要です: " + result.size());
        }
        return result;
    }

    private static Map<String, BossRewardDefinition> parseRewards(
            ConfigurationSection root,
            BlockCatalog blocks,
            SeasonalItemCatalog seasonalItems,
            Map<String, CreatureFoodDefinition> foods
    ) {
        Map<String, BossRewardDefinition> result = new LinkedHashMap<>();
        for (String id : root.getKeys(false)) {
            // Passing the foods map blocks reuse of a food id, and passing the partly filled
            // result catches two rewards with the same id.
            validateAvailableId(id, blocks, seasonalItems, foods, result);
            ConfigurationSection section = requireSection(root, id);
            // glint defaults to true when the key is absent.
            BossRewardDefinition definition = new BossRewardDefinition(
                    id,
                    requireText(section, "name-ja"),
                    requireText(section, "name-en"),
                    parseSeason(requireText(section, "season"), id),
                    parseItemMaterial(requireText(section, "base-material"), id),
                    requireText(section, "texture-style"),
                    section.getBoolean("glint", true)
            );
            result.put(id, definition);
        }
        if (result.size() != 4) {
            throw new IllegalStateException("ボス報酬は4種必要です: " + result.size());
        }
        return result;
    }

    private static Map<String, CreatureDefinition> parseCreatures(
            ConfigurationSection root,
            Map<String, CreatureFoodDefinition> foods,
            Map<String, BossRewardDefinition> rewards
    ) {
        Map<String, CreatureDefinition> result = new LinkedHashMap<>();
        for (String id : root.getKeys(false)) {
            // Creature ids go through the character check only, not validateAvailableId, so they
            // are not compared with block, item, food or reward ids.
            validateId(id, "Mob ID");
            ConfigurationSection section = requireSection(root, id);
            RealmSeason season = parseSeason(requireText(section, "season"), id);
            CreatureDisposition disposition = parseDisposition(requireText(section, "disposition"), id);
            EntityType baseEntity = parseMobType(requireText(section, "base-entity"), id);
            String favoriteFood = requireText(section, "favorite-food");
            // The favorite-food text is looked up without normalizeLogicalId, so it must match a
            // food key exactly, without the namespace prefix or uppercase letters.
            CreatureFoodDefinition food = foods.get(favoriteFood);
            if (food == null || food.season() != season) {
                throw new IllegalStateException("Mobの好物が同じ季節の食料ではありません: " + id);
            }

            // reward-item is optional; getString returns null when the key is absent, and only
            // non-boss creatures may leave it out.
            String rewardItem = section.getString("reward-item");
            if (disposition == CreatureDisposition.BOSS) {
                if (rewardItem == null || !rewards.containsKey(rewardItem)
                        || rewards.get(rewardItem).season() != season) {
                    throw new IllegalStateException("ボス報酬が不正です: " + id);
                }
            } else if (rewardItem != null) {
                throw new IllegalStateException("通常Mobにboss rewardが指定されています: " + id);
            }

            // Expects [min, max] with 1 <= min <= max <= 6. For example [2, 4] passes, while [3,
            // 2] and [1, 7] fail. A missing key yields an empty list, which fails the size check.
            List<Integer> group = section.getIntegerList("group-size");
            if (group.size() != 2 || group.get(0) < 1 || group.get(1) < group.get(0)
                    || group.get(1) > 6) {
                throw new IllegalStateException("group-sizeが不正です: " + id);
            }
            // getDouble returns 0.0 for a missing key. Missing health, movement-speed or
            // visual-scale therefore fails its minimum, while missing attack-damage, visual-offset
            // or bond-chance is accepted as 0.
            double maxHealth = finiteInRange(section.getDouble("health"), 1.0D, 2048.0D, id, "health");
            double attackDamage = finiteInRange(
                    section.getDouble("attack-damage"), 0.0D, 100.0D, id, "attack-damage");
            double movementSpeed = finiteInRange(
                    section.getDouble("movement-speed"), 0.05D, 1.0D, id, "movement-speed");
            double visualScale = finiteInRange(
                    section.getDouble("visual-scale"), 0.1D, 4.0D, id, "visual-scale");
            double visualOffset = finiteInRange(
                    section.getDouble("visual-offset"), 0.0D, 4.0D, id, "visual-offset");
            double bondChance = finiteInRange(
                    section.getDouble("bond-chance"), 0.0D, 1.0D, id, "bond-chance");
            // A missing key reads as 0, which is allowed; 86,400 is the number of seconds in one
            // day.
            int bondSeconds = section.getInt("bond-seconds");
            int spawnWeight = section.getInt("spawn-weight");
            if (bondSeconds < 0 || bondSeconds > 86_400 || spawnWeight < 0 || spawnWeight > 100) {
                throw new IllegalStateException("仲間時間またはspawn-weightが不正です: " + id);
            }
            // Bosses must not be bondable or spawn naturally; because missing keys default to 0,
            // leaving these keys out satisfies the rule.
            if (disposition == CreatureDisposition.BOSS
                    && (bondChance != 0.0D || bondSeconds != 0 || spawnWeight != 0)) {
                throw new IllegalStateException("ボスは仲間化・自然スポーンできません: " + id);
            }

            CreatureDefinition definition = new CreatureDefinition(
                    id,
                    requireText(section, "name-ja"),
                    requireText(section, "name-en"),
                    season,
                    disposition,
                    baseEntity,
                    requireText(section, "model-style"),
                    favoriteFood,
                    rewardItem,
                    maxHealth,
                    attackDamage,
                    movementSpeed,
                    visualScale,
                    visualOffset,
                    bondChance,
                    bondSeconds,
                    spawnWeight,
                    group.get(0),
                    group.get(1)
            );
            // putIfAbsent returns the earlier definition when the id is already stored, and that
            // non-null result raises the duplicate error.
            if (result.putIfAbsent(id, definition) != null) {
                throw new IllegalStateException("Mob IDが重複しています: " + id);
            }
        }
        return result;
    }

    private static void validateRoster(Map<String, CreatureDefinition> creatures) {
        // Each season must have 11 creatures, split as 3 FRIENDLY, 3 NEUTRAL, 4 HOSTILE and 1
        // BOSS, on top of this total of 44.
        if (creatures.size() != 44) {
            throw new IllegalStateException("建創界専用Mobは44種必要です: " + creatures.size());
        }
        for (RealmSeason season : RealmSeason.values()) {
            List<CreatureDefinition> seasonal = creatures.values().stream()
                    .filter(definition -> definition.season() == season)
                    .toList();
            if (seasonal.size() != 11) {
                throw new IllegalStateException(season.nameJa() + "のMobは11種必要です");
            }
            // A count is stored for every disposition, even when it is zero, so the get calls
            // below never return null; comparing a Long with 3L unboxes it and compares the
            // values.
            Map<CreatureDisposition, Long> counts = new EnumMap<>(CreatureDisposition.class);
            for (CreatureDisposition disposition : CreatureDisposition.values()) {
                counts.put(disposition, seasonal.stream()
                        .filter(definition -> definition.disposition() == disposition)
                        .count());
            }
            if (counts.get(CreatureDisposition.FRIENDLY) != 3L
                    || counts.get(CreatureDisposition.NEUTRAL) != 3L
                    || counts.get(CreatureDisposition.HOSTILE) != 4L
                    || counts.get(CreatureDisposition.BOSS) != 1L) {
                throw new IllegalStateException(season.nameJa()
                        + "の友好・中立・敵対・ボス構成が不正です: " + counts);
            }
        }
    }

    /**
     * Shared by foods and rewards so that no standalone item id matches a block, a seasonal item,
     * a food or a reward.
     */
    private static void validateAvailableId(
            String id,
            BlockCatalog blocks,
            SeasonalItemCatalog seasonalItems,
            Map<String, ?> foods,
            Map<String, ?> rewards
    ) {
        validateId(id, "独立アイテムID");
        if (blocks.find(id).isPresent() || seasonalItems.find(id).isPresent()
                || foods.containsKey(id) || rewards.containsKey(id)) {
            throw new IllegalStateException("カスタムIDが重複しています: " + id);
        }
    }

    private static EntityType parseMobType(String value, String id) {
        EntityType type;
        try {
            // Uppercasing lets the YAML write entity names in lowercase, so "zombie" resolves to
            // ZOMBIE.
            type = EntityType.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            throw new IllegalStateException("不明なbase-entityです: " + id + " -> " + value, ex);
        }
        Class<?> entityClass = type.getEntityClass();
        // getEntityClass can be null, and types that are not Mob subclasses, such as ARMOR_STAND,
        // cannot serve as a base entity.
        if (entityClass == null || !Mob.class.isAssignableFrom(entityClass)) {
            throw new IllegalStateException("base-entityがMobではありません: " + id);
        }
        return type;
    }

    private static CreatureDisposition parseDisposition(String value, String id) {
        try {
            return CreatureDisposition.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            throw new IllegalStateException("不明なdispositionです: " + id, ex);
        }
    }

    private static RealmSeason parseSeason(String value, String id) {
        return RealmSeason.fromKey(value).orElseThrow(() ->
                new IllegalStateException("不明なseasonです: " + id + " -> " + value));
    }

    private static Material parseItemMaterial(String value, String id) {
        // matchMaterial accepts names with or without the minecraft: prefix. Air and materials
        // that have no item form are rejected, because the definition builds an item from this
        // material.
        Material material = Material.matchMaterial(value);
        if (material == null || material.isAir() || !material.isItem()) {
            throw new IllegalStateException("不明なbase-materialです: " + id + " -> " + value);
        }
        return material;
    }

    private static double finiteInRange(
            double value,
            double minimum,
            double maximum,
            String id,
            String field
    ) {
        // isFinite is required because NaN fails both the < and > tests and would otherwise pass
        // as in range.
        if (!Double.isFinite(value) || value < minimum || value > maximum) {
            throw new IllegalStateException(field + "が不正です: " + id);
        }
        return value;
    }

    /**
     * Lowercases the id and strips one leading architects_palette: prefix, so
     * "Architects_Palette:Frost_Berry" becomes "frost_berry".
     */
    static String normalizeLogicalId(String value) {
        if (value == null) {
            return "";
        }
        String normalized = value.toLowerCase(Locale.ROOT);
        String namespace = "architects_palette:";
        return normalized.startsWith(namespace)
                ? normalized.substring(namespace.length()) : normalized;
    }

    private static ConfigurationSection requireSection(ConfigurationSection parent, String path) {
        ConfigurationSection section = parent.getConfigurationSection(path);
        // A missing key, or one holding a plain value instead of a section, throws
        // NullPointerException here rather than IllegalStateException.
        return Objects.requireNonNull(section, "mobs.ymlにセクションがありません: " + path);
    }

    private static String requireText(ConfigurationSection section, String path) {
        String value = section.getString(path);
        // Blank strings are rejected, and the accepted value is trimmed, so " spring " is stored
        // as "spring". The message gives the full YAML path of the key.
        if (value == null || value.isBlank()) {
            throw new IllegalStateException("mobs.ymlの値が空です: "
                    + section.getCurrentPath() + "." + path);
        }
        return value.trim();
    }

    private static void validateId(String value, String label) {
        // Used for both creature ids and standalone item ids; the label only changes the error
        // message.
        if (!VALID_ID.matcher(value).matches()) {
            throw new IllegalStateException(label + "に使えない文字があります: " + value);
        }
    }
}
