/*
 * Loads seasonal-items.yml into two read-only, insertion-ordered maps: standalone items keyed by
 * their YAML id, and mining drops keyed by block id. The plugin overload copies the bundled
 * default file only when no file exists, then the File overload runs all checks in order: it
 * checks the catalog version, parses each item, bounds the item count, validates every recipe
 * against the finished item map and the block catalog, and then parses drops. Any bad entry
 * throws, so a catalog is either fully built or not built at all. Lookups by id pass the id
 * through CreatureCatalog.normalizeLogicalId before reading the map.
 */
package jp.lordavik.architectspalette.catalog;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import jp.lordavik.architectspalette.dimension.RealmSeason;
import jp.lordavik.architectspalette.model.MiningDrop;
import jp.lordavik.architectspalette.model.SeasonalItemCategory;
import jp.lordavik.architectspalette.model.SeasonalItemDefinition;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * seasonal-items.yml から、独立季節アイテムと鉱石・晶洞の採掘ドロップを検証しつつ読み込む。
 */
public final class SeasonalItemCatalog {
    /**
     * The catalog-version key must equal this value; a missing key reads as -1 and is rejected.
     */
    private static final int CURRENT_CATALOG_VERSION = 1;
    /**
     * Upper bound on the number of standalone items, enforced in load.
     */
    private static final int MENU_SIZE = 54;
    /**
     * An id must consist entirely of lowercase letters, digits and _ . / -, with at least one
     * character, because matches() tests the whole string.
     */
    private static final Pattern VALID_ID = Pattern.compile("[a-z0-9_./-]+");
    /**
     * Ingredient prefixes allowed before the first colon, compared after lowercasing.
     */
    private static final Set<String> INGREDIENT_KINDS = Set.of("vanilla", "block", "item");
    // Attribute is not an enum in Paper, so names are looked up in this fixed table.
    private static final Map<String, Attribute> ATTRIBUTES = Map.of(
            "ARMOR", Attribute.ARMOR,
            "ARMOR_TOUGHNESS", Attribute.ARMOR_TOUGHNESS,
            "ATTACK_DAMAGE", Attribute.ATTACK_DAMAGE,
            "ATTACK_SPEED", Attribute.ATTACK_SPEED,
            "MAX_HEALTH", Attribute.MAX_HEALTH,
            "MOVEMENT_SPEED", Attribute.MOVEMENT_SPEED);

    /**
     * Standalone items by their raw YAML key, in file order.
     */
    private final Map<String, SeasonalItemDefinition> items;
    /**
     * Mining drops by the raw block id from the mining-drops section.
     */
    private final Map<String, MiningDrop> drops;

    /**
     * Both maps are copied and wrapped, so callers of all(), miningOnlyBlockIds() and the other
     * accessors cannot change them, and YAML order is kept.
     */
    private SeasonalItemCatalog(Map<String, SeasonalItemDefinition> items, Map<String, MiningDrop> drops) {
        this.items = Collections.unmodifiableMap(new LinkedHashMap<>(items));
        this.drops = Collections.unmodifiableMap(new LinkedHashMap<>(drops));
    }

    /**
     * Entry point used by the plugin; it resolves the data-folder file and the plugin logger, then
     * delegates.
     */
    public static SeasonalItemCatalog load(JavaPlugin plugin, BlockCatalog blocks) {
        File file = new File(plugin.getDataFolder(), "seasonal-items.yml");
        // An edited copy is never overwritten.
        if (!file.isFile()) {
            // saveResource with replace set to false only writes the bundled copy.
            plugin.saveResource("seasonal-items.yml", false);
        }
        return load(file, plugin.getLogger(), blocks);
    }

    /**
     * Takes a plain File and Logger, so it can run without a plugin instance.
     */
    static SeasonalItemCatalog load(File file, Logger logger, BlockCatalog blocks) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        int version = yaml.getInt("catalog-version", -1);
        if (version != CURRENT_CATALOG_VERSION) {
            throw new IllegalStateException("未対応のseasonal-items.yml catalog-version: " + version);
        }
        ConfigurationSection root = requireSection(yaml, "items");
        Map<String, SeasonalItemDefinition> items = new LinkedHashMap<>();
        // getKeys(false) yields only the direct children of items, each one an item id.
        for (String id : root.getKeys(false)) {
            validateId(id, "独立アイテムID");
            // Item ids share one namespace with BlockCatalog ids, so an item named like a block is
            // rejected.
            if (blocks.find(id).isPresent() || items.containsKey(id)) {
                throw new IllegalStateException("カスタムIDが重複しています: " + id);
            }
            items.put(id, parseItem(id, requireSection(root, id)));
        }
        // The item menu has a single 54-slot page.
        if (items.isEmpty() || items.size() > MENU_SIZE) {
            // An empty items section fails here as well, e.g. 0 items or 55 items both throw.
            throw new IllegalStateException("独立季節アイテムは1～" + MENU_SIZE + "種にしてください: " + items.size());
        }
        // Ingredients are checked once every item is known, so a recipe may name a later item.
        for (SeasonalItemDefinition definition : items.values()) {
            // Each recipe is checked against the complete items map built above.
            validateRecipe(definition, blocks, items);
        }
        // Drops are parsed last because each drop must name an item that is already in the items
        // map.
        Map<String, MiningDrop> drops = parseDrops(requireSection(yaml, "mining-drops"), blocks, items);
        logger.info("独立季節アイテム " + items.size() + " 種 / 採掘ドロップ " + drops.size() + " 件を読み込みました");
        return new SeasonalItemCatalog(items, drops);
    }

    /**
     * Values view of the read-only map, in file order.
     */
    public Collection<SeasonalItemDefinition> all() {
        return items.values();
    }

    /**
     * The id is normalized first, so callers may pass an id in any form that normalizeLogicalId
     * accepts.
     */
    public Optional<SeasonalItemDefinition> find(String id) {
        return Optional.ofNullable(items.get(CreatureCatalog.normalizeLogicalId(id)));
    }

    /**
     * Filters by season in catalog order and builds a new unmodifiable list on each call.
     */
    public List<SeasonalItemDefinition> inSeason(RealmSeason season) {
        return items.values().stream()
                .filter(definition -> definition.season() == season)
                .toList();
    }

    /**
     * A copy, so later reads of the list do not depend on the catalog map.
     */
    public List<String> itemIds() {
        return List.copyOf(items.keySet());
    }

    /**
     * The block id is normalized before lookup, while parseDrops stores the raw YAML key.
     */
    public Optional<MiningDrop> oreDrop(String blockId) {
        return Optional.ofNullable(drops.get(CreatureCatalog.normalizeLogicalId(blockId)));
    }

    /** 採掘ドロップを持つブロック。これらにはクラフトレシピを作らない。 */
    public Set<String> miningOnlyBlockIds() {
        // Returned as a read-only view of the drop map's keys.
        return drops.keySet();
    }

    /**
     * season, category, base-material, name-ja and name-en are required; stack-size defaults to 1,
     * protection to 0, glint to false, and attributes and recipe may be absent.
     */
    private static SeasonalItemDefinition parseItem(String id, ConfigurationSection section) {
        // fromKey yields an empty Optional for an unknown key, and the raw text is put into the
        // error.
        RealmSeason season = RealmSeason.fromKey(requireText(section, "season")).orElseThrow(() ->
                new IllegalStateException("不明なseasonです: " + id + " -> " + section.getString("season")));
        SeasonalItemCategory category;
        try {
            // The text is uppercased with Locale.ROOT, so a lowercase enum name matches; any other
            // text makes valueOf throw, and that exception is rewrapped.
            category = SeasonalItemCategory.valueOf(requireText(section, "category").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            throw new IllegalStateException("不明なcategoryです: " + id + " -> " + section.getString("category"), ex);
        }
        String rawMaterial = requireText(section, "base-material");
        // matchMaterial resolves the name; air and materials with no item form are refused.
        Material material = Material.matchMaterial(rawMaterial);
        if (material == null || material.isAir() || !material.isItem()) {
            throw new IllegalStateException("不明なbase-materialです: " + id + " -> " + rawMaterial);
        }
        // Tools and armour must not stack, and item components allow at most 99.
        int stackSize = section.getInt("stack-size", 1);
        // Protection must lie in 0..30.
        int protection = section.getInt("protection", 0);
        // Examples: stack-size 0 or 100 throws, and an armour category with stack-size 16 throws
        // because armour must be 1.
        if (stackSize < 1 || stackSize > 99 || (category.isArmor() && stackSize != 1)
                || protection < 0 || protection > 30) {
            throw new IllegalStateException("stack-sizeまたはprotectionが不正です: " + id);
        }

        Map<Attribute, Double> attributes = new LinkedHashMap<>();
        ConfigurationSection attributeSection = section.getConfigurationSection("attributes");
        if (attributeSection != null) {
            for (String name : attributeSection.getKeys(false)) {
                // Names are uppercased to look up the fixed table, so "armor" and "ARMOR" both
                // resolve, and a later key that differs only in case replaces the earlier one.
                Attribute attribute = ATTRIBUTES.get(name.toUpperCase(Locale.ROOT));
                // The NaN default makes a missing or non-numeric value fail the isFinite check
                // below.
                double value = attributeSection.getDouble(name, Double.NaN);
                if (attribute == null) {
                    throw new IllegalStateException("不明なattributeです: " + id + " -> " + name);
                }
                // Magnitude is capped at 100, so -100 passes and 150 throws.
                if (!Double.isFinite(value) || Math.abs(value) > 100.0D) {
                    throw new IllegalStateException("attributeの値が不正です: " + id + " -> " + name);
                }
                attributes.put(attribute, value);
            }
        }

        // A missing shape gives an empty list, which validateRecipe reads as "no recipe".
        List<String> shape = section.getStringList("recipe.shape");
        Map<Character, String> ingredients = new LinkedHashMap<>();
        ConfigurationSection ingredientSection = section.getConfigurationSection("recipe.ingredients");
        if (ingredientSection != null) {
            for (String symbol : ingredientSection.getKeys(false)) {
                String value = ingredientSection.getString(symbol);
                // A symbol must be a single character that is not whitespace, because a space in
                // the shape marks an empty slot.
                if (symbol.length() != 1 || symbol.isBlank() || value == null || value.isBlank()) {
                    throw new IllegalStateException("レシピ材料の記号が不正です: " + id + " -> " + symbol);
                }
                // Only trimmed here; the kind:id format is checked later in validateIngredient.
                ingredients.put(symbol.charAt(0), value.trim());
            }
        }
        return new SeasonalItemDefinition(
                id,
                requireText(section, "name-ja"),
                requireText(section, "name-en"),
                season,
                category,
                material,
                stackSize,
                protection,
                section.getBoolean("glint", false),
                attributes,
                shape,
                ingredients);
    }

    /**
     * The shape has 1 to 3 rows of equal width 1 to 3. Every symbol maps both ways: each
     * ingredient appears in the shape and each non-space shape character has an ingredient.
     */
    private static void validateRecipe(
            SeasonalItemDefinition definition,
            BlockCatalog blocks,
            Map<String, SeasonalItemDefinition> items
    ) {
        // This check runs after every item is parsed, so an item ingredient can refer to any item
        // in the file.
        String id = definition.id();
        List<String> shape = definition.recipeShape();
        // With no shape, the item is valid only when it also has no ingredients.
        if (shape.isEmpty()) {
            if (!definition.recipeIngredients().isEmpty()) {
                throw new IllegalStateException("レシピの形がありません: " + id);
            }
            return;
        }
        // Width comes from the first row, and every row must match it: ["AB","A"] fails, and so
        // does a first row that is empty.
        int width = shape.getFirst().length();
        if (shape.size() > 3 || width < 1 || width > 3
                || shape.stream().anyMatch(row -> row.length() != width)) {
            throw new IllegalStateException("レシピの形が不正です: " + id);
        }
        // The rows are flattened so that symbol lookups cover the whole grid.
        String joined = String.join("", shape);
        // Each ingredient must be used in the shape and must resolve to a real material, block or
        // item.
        for (Map.Entry<Character, String> entry : definition.recipeIngredients().entrySet()) {
            if (joined.indexOf(entry.getKey()) < 0) {
                throw new IllegalStateException("レシピの形にない記号です: " + id + " -> " + entry.getKey());
            }
            validateIngredient(id, entry.getValue(), blocks, items);
        }
        // Example: shape [" A "] with ingredient A passes, while ["AB"] with only A fails on B.
        for (char symbol : joined.toCharArray()) {
            if (symbol != ' ' && !definition.recipeIngredients().containsKey(symbol)) {
                throw new IllegalStateException("レシピ材料のない記号です: " + id + " -> " + symbol);
            }
        }
    }

    /** SeasonalRecipeRegistrar が読む "種別:ID" 形式。 */
    private static void validateIngredient(
            String id,
            String encoded,
            BlockCatalog blocks,
            Map<String, SeasonalItemDefinition> items
    ) {
        // The limit of 2 splits only at the first colon, so "block:foo" gives kind block and id
        // foo, and any later colons stay in the id.
        String[] parts = encoded.split(":", 2);
        // The kind is compared case-insensitively.
        String kind = parts[0].toLowerCase(Locale.ROOT);
        // With no colon, parts has length 1 and the check fails before parts[1] is read.
        if (parts.length != 2 || parts[1].isBlank() || !INGREDIENT_KINDS.contains(kind)) {
            throw new IllegalStateException("レシピ材料の書式が不正です: " + id + " -> " + encoded);
        }
        // A vanilla ingredient must be a non-air item material, a block ingredient must exist in
        // BlockCatalog, and anything else, which can only be item, must be a standalone item.
        boolean known = switch (kind) {
            case "vanilla" -> {
                Material material = Material.matchMaterial(parts[1]);
                yield material != null && !material.isAir() && material.isItem();
            }
            case "block" -> blocks.find(parts[1]).isPresent();
            // The item id is normalized here, but the map keys are the raw YAML ids.
            default -> items.containsKey(CreatureCatalog.normalizeLogicalId(parts[1]));
        };
        if (!known) {
            throw new IllegalStateException("レシピ材料がありません: " + id + " -> " + encoded);
        }
    }

    /**
     * Each key must be a catalog block that is not a building part; item must be an exact item
     * key; preferred-tool is either an item id or a vanilla material.
     */
    private static Map<String, MiningDrop> parseDrops(
            ConfigurationSection root,
            BlockCatalog blocks,
            Map<String, SeasonalItemDefinition> items
    ) {
        Map<String, MiningDrop> result = new LinkedHashMap<>();
        for (String blockId : root.getKeys(false)) {
            ConfigurationSection section = requireSection(root, blockId);
            // isEmpty short-circuits, so get() runs only when the block exists.
            if (blocks.find(blockId).isEmpty() || blocks.find(blockId).get().isBuildingPart()) {
                throw new IllegalStateException("採掘ドロップのブロックがありません: " + blockId);
            }
            String itemId = requireText(section, "item");
            // An exact key match with no normalization, unlike find().
            if (!items.containsKey(itemId)) {
                throw new IllegalStateException("採掘ドロップのアイテムがありません: " + blockId + " -> " + itemId);
            }
            // A seasonal item id is kept as is; a vanilla tool is kept as its Material name.
            String tool = requireText(section, "preferred-tool");
            // An item id takes precedence over a vanilla material with the same text.
            if (!items.containsKey(tool)) {
                Material material = Material.matchMaterial(tool);
                if (material == null || material.isAir() || !material.isItem()) {
                    throw new IllegalStateException("不明なpreferred-toolです: " + blockId + " -> " + tool);
                }
                // Stored in canonical form, e.g. "diamond_pickaxe" becomes "DIAMOND_PICKAXE".
                tool = material.name();
            }
            int minimum = section.getInt("minimum", 1);
            // maximum defaults to minimum, so minimum: 2 alone always drops exactly 2.
            int maximum = section.getInt("maximum", minimum);
            int experience = section.getInt("experience", 0);
            // Amounts must lie in 1..64 with minimum ≤ maximum, and experience in 0..1000.
            if (minimum < 1 || maximum < minimum || maximum > 64 || experience < 0 || experience > 1000) {
                throw new IllegalStateException("採掘ドロップの数量または経験値が不正です: " + blockId);
            }
            // Keyed by the raw block id as written in the YAML.
            result.put(blockId, new MiningDrop(blockId, itemId, tool, minimum, maximum, experience));
        }
        return result;
    }

    /**
     * A missing section throws NullPointerException carrying this message, not
     * IllegalStateException.
     */
    private static ConfigurationSection requireSection(ConfigurationSection parent, String path) {
        return Objects.requireNonNull(parent.getConfigurationSection(path),
                "seasonal-items.ymlにセクションがありません: " + path);
    }

    /**
     * Returns the trimmed value; a missing or blank value throws with the section path and key.
     */
    private static String requireText(ConfigurationSection section, String path) {
        String value = section.getString(path);
        if (value == null || value.isBlank()) {
            throw new IllegalStateException("seasonal-items.ymlの値が空です: "
                    + section.getCurrentPath() + "." + path);
        }
        return value.trim();
    }

    /**
     * label names the kind of id in the error message.
     */
    private static void validateId(String value, String label) {
        if (!VALID_ID.matcher(value).matches()) {
            throw new IllegalStateException(label + "に使えない文字があります: " + value);
        }
    }
}
