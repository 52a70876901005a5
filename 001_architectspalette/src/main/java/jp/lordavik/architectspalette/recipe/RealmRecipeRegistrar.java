/*
 * Registers one shaped recipe that crafts the realm gate core from `RealmItems`, using exact
 * copies of four catalog blocks as ingredients. On success it hands the key to the shared
 * `RecipeRegistrar`, so that key is removed by its `unregisterAll` and granted by its
 * `discoverAll`. `RecipeRegistrar.registerAll` first runs `unregisterAll`, which clears its key
 * list. So `register` must run after that call, or the gate recipe would be removed and forgotten.
 */
package jp.lordavik.architectspalette.recipe;

import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.item.CustomBlockItems;
import jp.lordavik.architectspalette.item.RealmItems;
import jp.lordavik.architectspalette.model.CustomBlockDefinition;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

/** 建創界の門核のクラフトレシピを登録する。 */
public final class RealmRecipeRegistrar {
    private final JavaPlugin plugin;
    private final BlockCatalog catalog;
    private final CustomBlockItems blockItems;
    private final RealmItems realmItems;
    private final RecipeRegistrar recipes;

    public RealmRecipeRegistrar(JavaPlugin plugin,
                                BlockCatalog catalog,
                                CustomBlockItems blockItems,
                                RealmItems realmItems,
                                RecipeRegistrar recipes) {
        this.plugin = plugin;
        this.catalog = catalog;
        this.blockItems = blockItems;
        this.realmItems = realmItems;
        this.recipes = recipes;
    }

    public void register() {
        var key = new NamespacedKey(plugin, "craft_realm_gate_core");
        var recipe = new ShapedRecipe(key, realmItems.createGateCore());
        // The layout needs four E stones in the corners, two G glass above and below the centre,
        // two V slates at the sides and one K block in the centre.
        recipe.shape("EGE", "VKV", "EGE");
        // If any of these ids is missing from the catalog, `exact` throws before `addRecipe`, so
        // no recipe is added.
        recipe.setIngredient('E', exact("echo_reliquary_stone"));
        recipe.setIngredient('G', exact("echo_stained_glass"));
        recipe.setIngredient('V', exact("echo_void_slate"));
        recipe.setIngredient('K', exact("luminous_constellation"));
        recipe.setGroup("architects_palette:realm");
        // The key is tracked only when the server accepted the recipe, so `discoverAll` never
        // offers a recipe that does not exist.
        if (Bukkit.addRecipe(recipe)) {
            recipes.trackExternalRecipe(key);
            plugin.getLogger().info("建創界の門核レシピを登録しました");
        } else {
            plugin.getLogger().warning("建創界の門核レシピを登録できませんでした");
        }
    }

    /**
     * An `ExactChoice` compares the whole item stack, so only items built by `blockItems` match,
     * not plain vanilla blocks of the same material.
     */
    private RecipeChoice.ExactChoice exact(String blockId) {
        CustomBlockDefinition definition = catalog.find(blockId)
                .orElseThrow(() -> new IllegalStateException("ゲート用ブロックがカタログにありません: " + blockId));
        return new RecipeChoice.ExactChoice(blockItems.create(definition));
    }
}
