/*
 * Shows the seasonal item catalog as a single 54-slot chest and prints an item's recipe or mining
 * source. open picks all items or one season's items, keeps at most 54 of them in a Holder and
 * puts each created item in the slot with the same index, so onClick can turn a raw slot straight
 * back into a definition. showRecipe, which also works without the menu, prints the shape rows and
 * a legend whose names come from ingredientName. For an item without a recipe it prints every
 * block that drops it instead. Clicks and drags on the menu are cancelled.
 */
package jp.lordavik.architectspalette.menu;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.lordavik.architectspalette.ArchitectsPalettePlugin;
import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.catalog.SeasonalItemCatalog;
import jp.lordavik.architectspalette.dimension.RealmSeason;
import jp.lordavik.architectspalette.item.SeasonalItems;
import jp.lordavik.architectspalette.model.CustomBlockDefinition;
import jp.lordavik.architectspalette.model.SeasonalItemDefinition;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** 季節素材・装備図鑑のチェストメニューと、独立アイテムのレシピ表示。 */
public final class SeasonalItemMenu implements Listener {
    /**
     * One chest of six rows; open shows no more than this many items and has no paging.
     */
    private static final int SIZE = 54;

    private final ArchitectsPalettePlugin plugin;
    private final BlockCatalog catalog;
    private final SeasonalItemCatalog seasonalCatalog;
    private final SeasonalItems seasonalItems;

    public SeasonalItemMenu(ArchitectsPalettePlugin plugin, BlockCatalog catalog, SeasonalItemCatalog seasonalCatalog,
                            SeasonalItems seasonalItems) {
        this.plugin = plugin;
        this.catalog = catalog;
        this.seasonalCatalog = seasonalCatalog;
        this.seasonalItems = seasonalItems;
    }

    /** Season null shows every season. The catalog is kept small enough for one 54-slot page. */
    public void open(Player player, RealmSeason season) {
        // The full catalog is copied into a List so it can be indexed and cut below.
        List<SeasonalItemDefinition> definitions = season == null
                ? List.copyOf(seasonalCatalog.all()) : seasonalCatalog.inSeason(season);
        // Anything past slot 53 is dropped rather than paged: with 60 definitions only the first
        // 54 are shown and clickable.
        Holder holder = new Holder(definitions.subList(0, Math.min(SIZE, definitions.size())),
                Component.text("季節素材・装備図鑑 - " + (season == null ? "全季節" : season.nameJa())));
        for (int slot = 0; slot < holder.definitions.size(); slot++) {
            // Slot and list index are kept equal, which onClick relies on.
            holder.inventory.setItem(slot, seasonalItems.create(holder.definitions.get(slot)));
        }
        player.openInventory(holder.inventory);
    }

    /** 名前とID、クラフト配置と記号の意味を伝える。レシピのない素材は採掘元を伝える。 */
    public void showRecipe(CommandSender sender, SeasonalItemDefinition definition) {
        // The header is tinted with the item's season colour.
        plugin.send(sender, Component.text(definition.nameJa() + " / " + definition.logicalId(),
                SeasonalItems.seasonColor(definition.season())));
        if (!definition.hasRecipe()) {
            plugin.send(sender, Component.text("クラフトレシピはありません。", NamedTextColor.GRAY));
            // Every block whose mining drop is this item is named, in catalog order.
            for (CustomBlockDefinition block : catalog.all()) {
                // Each block's drop is looked up in turn, so the whole block catalog is walked; an
                // item that no block drops prints only the no-recipe line.
                seasonalCatalog.oreDrop(block.id())
                        .filter(drop -> drop.itemId().equals(definition.id()))
                        .ifPresent(drop -> plugin.send(sender, Component.text("採掘限定: " + block.nameJa()
                                + "から ×" + drop.minimum() + "～" + drop.maximum() + " / 経験値" + drop.experience()
                                + " / 指定道具=" + seasonalCatalog.find(drop.preferredToolId())
                                .map(value -> value.nameJa()).orElse(drop.preferredToolId()), NamedTextColor.AQUA)));
            }
            return;
        }
        // Rows are bracketed so that blank slots at either end stay visible.
        plugin.send(sender, Component.text("クラフト配置（空白は空欄）:", NamedTextColor.AQUA));
        // Rows are sent top to bottom in stored order; a one-letter-per-row shape such as R, C, S
        // forms a single column.
        for (String row : definition.recipeShape()) {
            plugin.send(sender, Component.text("「" + row + "」", NamedTextColor.WHITE));
        }
        // The legend follows the map's insertion order, which the definition keeps by copying into
        // a LinkedHashMap.
        for (Map.Entry<Character, String> ingredient : definition.recipeIngredients().entrySet()) {
            plugin.send(sender, Component.text(ingredient.getKey() + " = " + ingredientName(ingredient.getValue()),
                    NamedTextColor.GRAY));
        }
    }

    /** "vanilla:" は素材名、"block:" と "item:" は日本語名。読めない指定はそのまま返す。 */
    private String ingredientName(String encoded) {
        // The limit of 2 splits only at the first colon, so the id part may itself contain colons;
        // a string with no colon is returned unchanged.
        String[] parts = encoded.split(":", 2);
        if (parts.length < 2) {
            return encoded;
        }
        // The prefix is matched case-insensitively with a fixed locale, so VANILLA: works the same
        // under any system language.
        return switch (parts[0].toLowerCase(Locale.ROOT)) {
            case "vanilla" -> {
                // Example: vanilla:stick resolves to STICK, while a name Material does not know is
                // shown as written after the prefix.
                Material material = Material.matchMaterial(parts[1]);
                yield material == null ? parts[1] : material.name();
            }
            // Ids missing from either catalog fall back to the bare id.
            case "block" -> catalog.find(parts[1]).map(value -> value.nameJa()).orElse(parts[1]);
            case "item" -> seasonalCatalog.find(parts[1]).map(value -> value.nameJa()).orElse(parts[1]);
            // Unknown prefixes return the whole string, prefix included.
            default -> encoded;
        };
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof Holder holder)) {
            return;
        }
        // Every click is cancelled, including shift-clicks from the player's own inventory.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // The size check ignores empty chest slots and every slot of the player's own inventory,
        // whose raw slots start at 54.
        if (slot >= 0 && slot < holder.definitions.size() && event.getWhoClicked() instanceof Player player) {
            showRecipe(player, holder.definitions.get(slot));
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags are their own event, so they need a separate cancel to keep items out of the menu.
        if (event.getInventory().getHolder() instanceof Holder) {
            event.setCancelled(true);
        }
    }

    /** メニューの持ち主。クリックされたインベントリがこの図鑑か見分ける。 */
    private static final class Holder implements InventoryHolder {
        /**
         * Already cut to at most 54 entries, with index equal to slot.
         */
        private final List<SeasonalItemDefinition> definitions;
        private final Inventory inventory;

        private Holder(List<SeasonalItemDefinition> definitions, Component title) {
            this.definitions = definitions;
            this.inventory = Bukkit.createInventory(this, SIZE, title);
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
