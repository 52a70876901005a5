/*
 * Builds a shaped recipe for every catalog block, except mining-only base blocks, and keeps the
 * keys it added so they can later be removed, granted to a player or listed. A base block takes
 * eight vanilla base materials around one accent material. A building part takes exact copies of
 * its source custom block, laid out by part type. Other registrars add their keys through
 * `trackExternalRecipe`, so the key list is shared state. Because `registerAll` starts with
 * `unregisterAll`, those registrars must run after it.
 */
package jp.lordavik.architectspalette.recipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.catalog.SeasonalItemCatalog;
import jp.lordavik.architectspalette.item.CustomBlockItems;
import jp.lordavik.architectspalette.model.CustomBlockDefinition;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public final class RecipeRegistrar {
    private final JavaPlugin plugin;
    private final BlockCatalog catalog;
    private final CustomBlockItems items;
    /**
     * This filter applies only to definitions that are not building parts.
     */
    private final Set<String> miningOnlyBlockIds;
    /**
     * Holds keys in insertion order, both the ones this class added and the external ones passed
     * to `trackExternalRecipe`.
     */
    private final List<NamespacedKey> registeredKeys = new ArrayList<>();

    public RecipeRegistrar(JavaPlugin plugin, BlockCatalog catalog, CustomBlockItems items,
                           SeasonalItemCatalog seasonalCatalog) {
        this.plugin = plugin;
        this.catalog = catalog;
        this.items = items;
        // 鉱石・晶洞は採掘専用で、レシピを作らない
        this.miningOnlyBlockIds = seasonalCatalog.miningOnlyBlockIds();
    }

    public void registerAll() {
        // Running this first lets `registerAll` be called again: the earlier recipes, external
        // ones included, are removed before the same keys are added anew.
        unregisterAll();
        int registered = 0;
        for (CustomBlockDefinition definition : catalog.all()) {
            // A building part always gets a recipe, even when its id is in the mining-only set.
            if (!definition.isBuildingPart() && miningOnlyBlockIds.contains(definition.id())) {
                continue;
            }
            NamespacedKey key = new NamespacedKey(plugin, definition.recipeId());
            ShapedRecipe recipe = definition.isBuildingPart()
                    ? buildingPartRecipe(key, definition) : baseBlockRecipe(key, definition);
            // A rejected recipe is logged and is neither counted nor tracked.
            if (Bukkit.addRecipe(recipe)) {
                registeredKeys.add(key);
                registered++;
            } else {
                plugin.getLogger().warning("レシピを登録できませんでした: " + definition.id());
            }
        }
        // The mining figure is the size of the set, not how many definitions were skipped.
        plugin.getLogger().info("建築ブロックのクラフトレシピ "
                + registered + " 件を登録しました（鉱石・晶洞 " + miningOnlyBlockIds.size() + " 種は採掘専用）");
    }

    /** 周囲8つを基礎素材、中心をアクセント材にした3x3レシピ。 */
    private ShapedRecipe baseBlockRecipe(NamespacedKey key, CustomBlockDefinition definition) {
        // One craft yields `outputAmount` copies of the block.
        ShapedRecipe recipe = new ShapedRecipe(key, items.create(definition, definition.outputAmount()));
        recipe.shape("BBB", "BAB", "BBB");
        recipe.setIngredient('B', definition.theme().baseMaterial());
        recipe.setIngredient('A', definition.accentMaterial());
        recipe.setGroup("architects_palette:" + definition.theme().id());
        return recipe;
    }

    /** 元のカスタムブロックそのものを材料にした建築パーツのレシピ。 */
    private ShapedRecipe buildingPartRecipe(NamespacedKey key, CustomBlockDefinition definition) {
        // A missing source throws out of `registerAll`. Later definitions stay unregistered, while
        // earlier ones stay tracked.
        CustomBlockDefinition source = catalog.find(definition.sourceId())
                .orElseThrow(() -> new IllegalStateException("建築パーツ元ブロックがありません: " + definition.sourceId()));
        ShapedRecipe recipe = new ShapedRecipe(key, items.create(definition, definition.outputAmount()));
        // Blank cells must stay empty. For example, stairs use six B, slab, beam and panel use
        // three in one row, wall uses six, pillar uses four and cornice uses four.
        switch (definition.partType()) {
            case "stairs" -> recipe.shape("B  ", "BB ", "BBB");
            case "slab" -> recipe.shape("BBB");
            case "fence" -> recipe.shape("BSB", "BSB");
            case "wall" -> recipe.shape("BBB", "BBB");
            case "pillar" -> recipe.shape("BB", "BB");
            case "beam" -> recipe.shape("BBB");
            case "panel" -> recipe.shape("BBB");
            case "cornice" -> recipe.shape("BBB", " B ");
            default -> throw new IllegalStateException("不明な建築パーツ種別: " + definition.partType());
        }
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(items.create(source)));
        // Only the fence shape contains an S cell, so the stick is set only for fences.
        if ("fence".equals(definition.partType())) {
            recipe.setIngredient('S', Material.STICK);
        }
        recipe.setGroup("architects_palette:parts/" + definition.partType());
        return recipe;
    }

    public void unregisterAll() {
        for (NamespacedKey key : registeredKeys) {
            Bukkit.removeRecipe(key);
        }
        registeredKeys.clear();
    }

    public void discoverAll(Player player) {
        player.discoverRecipes(registeredKeys);
    }

    /**
     * Returns a copy, so callers cannot change the tracked list.
     */
    public Collection<NamespacedKey> keys() { return List.copyOf(registeredKeys); }

    /**
     * The `contains` check keeps a key from being listed twice, so `unregisterAll` and
     * `discoverAll` handle each recipe once.
     */
    public void trackExternalRecipe(NamespacedKey key) {
        if (!registeredKeys.contains(key)) {
            registeredKeys.add(key);
        }
    }
}
