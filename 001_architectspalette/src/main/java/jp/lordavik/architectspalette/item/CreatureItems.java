/*
 * Builds and recognises three kinds of tagged items from creature catalog definitions: feed items,
 * boss reward tokens and paper models of creatures. Each create method writes the definition id
 * into the item's persistent data container under its own plugin-namespaced key. It also points
 * the item model at the fixed architects_palette namespace and colours the name with
 * SeasonalItems.seasonColor. The matching lookup methods read that tag back through pdcId and
 * resolve it against the shared CreatureCatalog, so an item maps back to a definition only when it
 * carries the tag.
 */
package jp.lordavik.architectspalette.item;

import java.util.List;
import java.util.Optional;

import jp.lordavik.architectspalette.catalog.CreatureCatalog;
import jp.lordavik.architectspalette.model.BossRewardDefinition;
import jp.lordavik.architectspalette.model.CreatureDefinition;
import jp.lordavik.architectspalette.model.CreatureFoodDefinition;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class CreatureItems {

    private static final String NAMESPACE = "architects_palette";

    private final CreatureCatalog catalog;
    /**
     * Three separate keys keep the kinds apart: a food item's id is stored under foodIdKey only,
     * so rewardDefinitionOf and visualDefinitionOf find nothing on it even if the ids coincide.
     */
    private final NamespacedKey foodIdKey;
    private final NamespacedKey rewardIdKey;
    private final NamespacedKey visualIdKey;

    public CreatureItems(JavaPlugin plugin, CreatureCatalog catalog) {
        this.catalog = catalog;
        // NamespacedKey(plugin, ...) takes the plugin name, lowercased, as its namespace, so
        // tagged items are read back only while the plugin keeps the same name.
        this.foodIdKey = new NamespacedKey(plugin, "creature_food_id");
        this.rewardIdKey = new NamespacedKey(plugin, "boss_reward_id");
        this.visualIdKey = new NamespacedKey(plugin, "creature_visual_id");
    }

    public ItemStack createFood(CreatureFoodDefinition definition) {
        return createFood(definition, 1);
    }

    public ItemStack createFood(CreatureFoodDefinition definition, int amount) {
        // Amount is clamped to 1..64 to fit the max stack of 64 set below; for example 0 or a
        // negative amount yields 1, and 100 yields 64.
        ItemStack item = new ItemStack(definition.baseMaterial(), Math.clamp(amount, 1, 64));
        ItemMeta meta = item.getItemMeta();
        TextColor color = SeasonalItems.seasonColor(definition.season());
        meta.itemName(Component.text(definition.nameJa(), color)
                .decoration(TextDecoration.ITALIC, false));
        // Each lore line turns italics off because the client otherwise renders lore italic; the
        // lines are nameEn, the season line, nutrition and saturation, and the logical id.
        meta.lore(List.of(
                Component.text(definition.nameEn(), NamedTextColor.DARK_GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text(definition.season().nameJa()
                                + "で採れる、一時仲間化用の食料", NamedTextColor.AQUA)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("栄養 " + definition.nutrition()
                        + " / 満腹補正 " + definition.saturation(), NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("独立ID: " + definition.logicalId(), NamedTextColor.DARK_GRAY)
                        .decoration(TextDecoration.ITALIC, false)
        ));
        // The model key uses the fixed architects_palette namespace rather than the plugin
        // namespace used by the data tag, so an id X renders with model architects_palette:X.
        meta.setItemModel(new NamespacedKey(NAMESPACE, definition.id()));
        meta.setMaxStackSize(64);
        meta.getPersistentDataContainer()
                .set(foodIdKey, PersistentDataType.STRING, definition.id());
        item.setItemMeta(meta);
        return item;
    }

    public ItemStack createReward(BossRewardDefinition definition) {
        // Rewards are always created as a single item; there is no amount overload.
        ItemStack item = new ItemStack(definition.baseMaterial());
        ItemMeta meta = item.getItemMeta();
        TextColor color = SeasonalItems.seasonColor(definition.season());
        meta.itemName(Component.text(definition.nameJa(), color)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
                Component.text(definition.nameEn(), NamedTextColor.DARK_GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text(definition.season().nameJa() + "の守護ボス討伐証",
                                NamedTextColor.GOLD)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("独立ID: " + definition.logicalId(), NamedTextColor.DARK_GRAY)
                        .decoration(TextDecoration.ITALIC, false)
        ));
        meta.setItemModel(new NamespacedKey(NAMESPACE, definition.id()));
        // Rewards stack to 16, not the 64 used for food.
        meta.setMaxStackSize(16);
        // The glint override is always written, so a false value suppresses the glint even on a
        // base material that would otherwise show it.
        meta.setEnchantmentGlintOverride(definition.glint());
        meta.getPersistentDataContainer()
                .set(rewardIdKey, PersistentDataType.STRING, definition.id());
        item.setItemMeta(meta);
        return item;
    }

    public ItemStack createVisual(CreatureDefinition definition) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.itemName(Component.text(definition.nameJa() + " モデル",
                        SeasonalItems.seasonColor(definition.season()))
                .decoration(TextDecoration.ITALIC, false));
        // The mob_ prefix gives creature id X the model architects_palette:mob_X, kept apart from
        // any food or reward model with the same id.
        meta.setItemModel(new NamespacedKey(NAMESPACE, "mob_" + definition.id()));
        meta.setMaxStackSize(1);
        meta.getPersistentDataContainer()
                .set(visualIdKey, PersistentDataType.STRING, definition.id());
        item.setItemMeta(meta);
        return item;
    }

    public Optional<CreatureFoodDefinition> foodDefinitionOf(ItemStack item) {
        String id = pdcId(item, foodIdKey);
        // Recognition relies on the data tag alone: an item that carries only a matching item
        // model is not recognised, and a tagged id is passed to the catalog unchanged.
        return id == null ? Optional.empty() : catalog.findFood(id);
    }

    public Optional<BossRewardDefinition> rewardDefinitionOf(ItemStack item) {
        String id = pdcId(item, rewardIdKey);
        return id == null ? Optional.empty() : catalog.findReward(id);
    }

    public Optional<CreatureDefinition> visualDefinitionOf(ItemStack item) {
        String id = pdcId(item, visualIdKey);
        return id == null ? Optional.empty() : catalog.findCreature(id);
    }

    private static String pdcId(ItemStack item, NamespacedKey key) {
        // Null, air and meta-less stacks return null before getItemMeta is called, so empty
        // inventory slots are handled; the material is not checked, so only the tag decides.
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer()
                .get(key, PersistentDataType.STRING);
    }
}
