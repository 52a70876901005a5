/*
 * Registers a shaped recipe for each seasonal item whose definition has one, taking the shape rows
 * and ingredients from the definition's data. Each ingredient is a "kind:id" string, decoded into
 * a vanilla material, an exact custom block or an exact seasonal item. Accepted keys go to the
 * shared `RecipeRegistrar`, which removes them in `unregisterAll` and grants them in
 * `discoverAll`. Unlike that class, this method does not remove previous recipes first. A bad
 * ingredient throws `IllegalStateException` and ends the loop.
 */
package jp.lordavik.architectspalette.recipe;

import java.util.Locale;
import java.util.Map;

import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.catalog.SeasonalItemCatalog;
import jp.lordavik.architectspalette.item.CustomBlockItems;
import jp.lordavik.architectspalette.item.SeasonalItems;
import jp.lordavik.architectspalette.model.SeasonalItemDefinition;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

/** 独立季節アイテムのクラフトレシピを登録する。 */
public final class SeasonalRecipeRegistrar {
    private final JavaPlugin plugin;
    private final BlockCatalog blocks;
    private final SeasonalItemCatalog catalog;
    private final CustomBlockItems blockItems;
    private final SeasonalItems items;
    private final RecipeRegistrar tracker;

    public SeasonalRecipeRegistrar(JavaPlugin plugin, BlockCatalog blocks, SeasonalItemCatalog catalog,
                                   CustomBlockItems blockItems, SeasonalItems items, RecipeRegistrar tracker) {
        this.plugin = plugin;
        this.blocks = blocks;
        this.catalog = catalog;
        this.blockItems = blockItems;
        this.items = items;
        this.tracker = tracker;
    }

    public void registerAll() {
        int success = 0;
        for (SeasonalItemDefinition definition : catalog.all()) {
            if (!definition.hasRecipe()) continue;
            var key = new NamespacedKey(plugin, definition.recipeId());
            var recipe = new ShapedRecipe(key, items.create(definition));
            // Rows are passed in list order, exactly as the definition stores them.
            recipe.shape(definition.recipeShape().toArray(String[]::new));
            for (Map.Entry<Character, String> ingredient
                    : definition.recipeIngredients().entrySet()) {
                recipe.setIngredient(ingredient.getKey(), recipeChoice(
                        definition.id(), ingredient.getValue()));
            }
            // Items of the same season share one recipe-book group.
            recipe.setGroup("architects_palette:seasonal_" + definition.season().key());
            // Only accepted recipes are tracked. A rejected one is logged and skipped.
            if (Bukkit.addRecipe(recipe)) {
                tracker.trackExternalRecipe(key);
                success++;
            } else {
                plugin.getLogger().warning("季節アイテムのレシピを登録できませんでした: "
                        + definition.id());
            }
        }
        plugin.getLogger().info("独立季節アイテムのクラフトレシピ "
                + success + " 件を登録しました");
    }

    /** "種別:ID" 形式の材料指定をレシピ材料に変換する。 */
    private RecipeChoice recipeChoice(String owner, String encoded) {
        // The split limit of 2 keeps any further colons in the id. For example,
        // "vanilla:minecraft:stick" becomes "vanilla" and "minecraft:stick". Input with no colon,
        // paired with a known kind, fails with an index error instead of the messages below.
        String[] parts = encoded.split(":", 2);
        // Only the kind is matched case-insensitively; the id part is used as written.
        return switch (parts[0].toLowerCase(Locale.ROOT)) {
            case "vanilla" -> {
                Material material = Material.matchMaterial(parts[1]);
                if (material == null) throw new IllegalStateException(
                        "vanilla材料がありません: " + owner + " -> " + encoded);
                // A `MaterialChoice` accepts any stack of that material whatever its metadata,
                // unlike the two exact cases below.
                yield new RecipeChoice.MaterialChoice(material);
            }
            case "block" -> new RecipeChoice.ExactChoice(
                    blockItems.create(blocks.find(parts[1]).orElseThrow(() ->
                            new IllegalStateException("ブロック材料がありません: "
                                    + owner + " -> " + encoded))));
            // Looks the id up in this same seasonal catalog, so one seasonal item can be an
            // ingredient of another.
            case "item" -> new RecipeChoice.ExactChoice(
                    items.create(catalog.find(parts[1]).orElseThrow(() ->
                            new IllegalStateException("アイテム材料がありません: "
                                    + owner + " -> " + encoded))));
            default -> throw new IllegalStateException(
                    "不明な材料種別です: " + owner + " -> " + encoded);
        };
    }
}
