/*
 * Data for one seasonal item with its stats, attribute values and optional shaped recipe; the
 * compact constructor takes copies, so the record cannot be changed through the caller's
 * collections.
 */
package jp.lordavik.architectspalette.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.lordavik.architectspalette.dimension.RealmSeason;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;

/**
 * 独立季節アイテム1種。recipeShapeが空ならレシピなし。recipeIngredientsは
 * 記号から "vanilla:" / "block:" / "item:" 形式の材料指定への対応。
 */
public record SeasonalItemDefinition(
        String id,
        String nameJa,
        String nameEn,
        RealmSeason season,
        SeasonalItemCategory category,
        Material baseMaterial,
        int stackSize,
        int protection,
        boolean glint,
        Map<Attribute, Double> attributes,
        List<String> recipeShape,
        Map<Character, String> recipeIngredients
) {
    public SeasonalItemDefinition {
        // Each map is copied into a LinkedHashMap and wrapped read-only, which keeps the source
        // map's iteration order, used for the recipe legend, and stops outside changes from
        // leaking in.
        attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
        // List.copyOf gives an unmodifiable list and rejects null rows.
        recipeShape = List.copyOf(recipeShape);
        recipeIngredients = Collections.unmodifiableMap(new LinkedHashMap<>(recipeIngredients));
    }

    /**
     * An empty shape means no recipe, whatever the ingredient map holds.
     */
    public boolean hasRecipe() {
        return !recipeShape.isEmpty();
    }

    public String recipeId() {
        return "craft_" + id;
    }

    public String logicalId() {
        return "architects_palette:" + id;
    }
}
