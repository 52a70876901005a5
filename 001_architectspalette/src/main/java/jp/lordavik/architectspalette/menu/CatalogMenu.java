/*
 * Shows the block catalog as a 54-slot chest and prints a block's recipe when it is clicked. open
 * builds the entry list for one theme or for all themes, wraps it in a Page holder and fills one
 * page of up to 45 items, with paper buttons in the bottom corners. The Page holder is how both
 * listeners recognise this menu. It also keeps the entry list and the current page, so onClick can
 * map a raw slot back to an entry as page * 45 + slot. A clicked entry goes to describe, which the
 * recipe command also uses, or to the fixed gate core text for the null entry, and every click and
 * drag on the menu is cancelled.
 */
package jp.lordavik.architectspalette.menu;

import java.util.ArrayList;
import java.util.List;

import jp.lordavik.architectspalette.ArchitectsPalettePlugin;
import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.catalog.SeasonalItemCatalog;
import jp.lordavik.architectspalette.item.CustomBlockItems;
import jp.lordavik.architectspalette.item.RealmItems;
import jp.lordavik.architectspalette.model.CustomBlockDefinition;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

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
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** 建築ブロック図鑑のチェストメニュー。項目をクリックすると作り方を表示する。 */
public final class CatalogMenu implements Listener {
    /**
     * The first 45 slots, five full rows, hold entries, leaving the sixth row for the page
     * buttons.
     */
    private static final int PAGE_SIZE = 45;
    /**
     * Slots 45 and 53 are the two ends of the sixth row, outside the entry range 0 to 44.
     */
    private static final int PREVIOUS_SLOT = 45;
    private static final int NEXT_SLOT = 53;

    private final ArchitectsPalettePlugin plugin;
    private final BlockCatalog catalog;
    private final SeasonalItemCatalog seasonalCatalog;
    private final CustomBlockItems items;
    private final RealmItems realmItems;

    public CatalogMenu(ArchitectsPalettePlugin plugin, BlockCatalog catalog, SeasonalItemCatalog seasonalCatalog,
                       CustomBlockItems items, RealmItems realmItems) {
        this.plugin = plugin;
        this.catalog = catalog;
        this.seasonalCatalog = seasonalCatalog;
        this.items = items;
        this.realmItems = realmItems;
    }

    /**
     * Theme null shows every block, with the gate core as the first entry. The page is 0-based and
     * clamped, so a page past the end shows the last one.
     */
    public void open(Player player, String theme, int page) {
        // Entries stay in display order, and the list index, not the slot, identifies an entry
        // across pages.
        List<CustomBlockDefinition> entries = new ArrayList<>();
        Component title;
        if (theme == null) {
            // A null entry stands for the gate core.
            entries.add(null);
            entries.addAll(catalog.all());
            title = Component.text("建築パレット図鑑 - 全テーマ");
        } else {
            // Same rule as /ap list: a theme without blocks reads as an unknown theme.
            List<CustomBlockDefinition> filtered = catalog.inTheme(theme);
            if (filtered.isEmpty()) {
                plugin.send(player, Component.text("テーマが見つかりません: " + theme, NamedTextColor.RED));
                return;
            }
            entries.addAll(filtered);
            // The title reads the theme's display name from the first matched block rather than
            // echoing the argument as typed.
            title = Component.text("建築パレット図鑑 - " + filtered.getFirst().theme().nameJa());
        }
        // The page is filled before the inventory opens, and show clamps the request, so asking
        // for page 99 of a two-page list lands on page 1.
        Page menu = new Page(entries, title);
        menu.show(page);
        player.openInventory(menu.inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The holder type check ties the event to this menu; inventories belonging to anything
        // else fall through untouched.
        if (!(event.getInventory().getHolder() instanceof Page menu)) {
            return;
        }
        // Every click is cancelled, including shift-clicks from the player's own inventory.
        event.setCancelled(true);
        // A click by a non-player is still cancelled above but gets no response.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Raw slots 0 to 53 belong to the chest and higher numbers to the player's own inventory,
        // so the ranges below only ever match the chest.
        int slot = event.getRawSlot();
        // Page buttons refill the open inventory in place instead of opening a new one, which is
        // not safe from inside a click handler.
        if (slot == PREVIOUS_SLOT && menu.page > 0) {
            menu.show(menu.page - 1);
        } else if (slot == NEXT_SLOT && menu.page < menu.lastPage()) {
            menu.show(menu.page + 1);
        } else if (slot >= 0 && slot < PAGE_SIZE) {
            // Example: on page 1, slot 3 maps to entry 48; when no theme is given, entry 0 is the
            // gate core, so catalog blocks start at index 1.
            int index = menu.page * PAGE_SIZE + slot;
            // The last page may be only partly filled, so clicks on its empty slots find no entry
            // and do nothing.
            if (index < menu.entries.size()) {
                CustomBlockDefinition definition = menu.entries.get(index);
                if (definition == null) {
                    describeGateCore(player);
                } else {
                    describe(player, definition);
                }
            }
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags arrive as their own event rather than as clicks, so they are cancelled separately
        // to keep items from being spread into the menu.
        if (event.getInventory().getHolder() instanceof Page) {
            event.setCancelled(true);
        }
    }

    /**
     * 作り方を伝える。/ap recipe もこれを使う。採掘ドロップの名前と道具名は、独立アイテムにない id ならその
     * まま表示する。
     */
    public void describe(CommandSender sender, CustomBlockDefinition definition) {
        // Mining-only blocks are recognised by having an ore drop; they get the drop, its amount
        // range, experience and tool instead of a crafting line, and the method stops there.
        var oreDrop = seasonalCatalog.oreDrop(definition.id());
        if (oreDrop.isPresent()) {
            var drop = oreDrop.get();
            // An item id missing from the seasonal catalog is shown raw, and the same fallback
            // covers the tool id, which may be a vanilla material name such as IRON_PICKAXE.
            String dropName = seasonalCatalog.find(drop.itemId()).map(value -> value.nameJa()).orElse(drop.itemId());
            String toolName = seasonalCatalog.find(drop.preferredToolId()).map(value -> value.nameJa())
                    .orElse(drop.preferredToolId());
            plugin.send(sender, Component.text(definition.nameJa() + " / " + definition.logicalId(), NamedTextColor.GOLD));
            plugin.send(sender, Component.text("採掘限定: " + dropName + " ×" + drop.minimum() + "～" + drop.maximum()
                    + " / 経験値" + drop.experience() + " / 指定道具=" + toolName, NamedTextColor.AQUA));
            return;
        }
        String materials;
        if (definition.isBuildingPart()) {
            // Source block counts follow the shapes in RecipeRegistrar.buildingPartRecipe.
            int count = switch (definition.partType()) {
                case "stairs", "wall" -> 6;
                case "fence", "pillar", "cornice" -> 4;
                default -> 3;
            };
            String sourceName = catalog.find(definition.sourceId()).map(value -> value.nameJa())
                    .orElse(definition.sourceId());
            materials = sourceName + " ×" + count
                    + ("fence".equals(definition.partType()) ? " + STICK ×2" : "");
        } else {
            // Base blocks always read as eight of the theme's base material plus one accent, e.g.
            // CALCITE ×8 + BONE_MEAL ×1.
            materials = definition.theme().baseMaterial().name() + " ×8 + " + definition.accentMaterial().name() + " ×1";
        }
        plugin.send(sender, Component.text(definition.nameJa(), NamedTextColor.GOLD)
                .append(Component.text(" : ", NamedTextColor.GRAY))
                .append(Component.text(materials + " → ×" + definition.outputAmount(), NamedTextColor.WHITE)));
    }

    /**
     * The gate core has no definition, so its recipe is fixed text: the three-row pattern followed
     * by a key for each letter.
     */
    private void describeGateCore(Player player) {
        plugin.send(player, Component.text("建創界の門核", NamedTextColor.LIGHT_PURPLE));
        plugin.send(player, Component.text("門核クラフト: EGE / VKV / EGE（E=残響聖遺物石、G=残響色絵ガラス、V=残響虚空スレート、K=光る星座）", NamedTextColor.AQUA));
    }

    /**
     * Page buttons are paper items whose item name has italics turned off, so the label shows
     * upright in yellow.
     */
    private static ItemStack button(String name) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.itemName(Component.text(name, NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }

    /** メニューの持ち主。クリックされたインベントリがこの図鑑か見分け、表示中のページを覚える。 */
    private final class Page implements InventoryHolder {
        /**
         * The same list open built; a null entry stands for the gate core.
         */
        private final List<CustomBlockDefinition> entries;
        private final Inventory inventory;
        /**
         * 0-based, and within 0 to lastPage once show has run.
         */
        private int page;

        private Page(List<CustomBlockDefinition> entries, Component title) {
            this.entries = entries;
            this.inventory = Bukkit.createInventory(this, 54, title);
        }

        /**
         * Example: 45 entries give 44 / 45 = 0, a single page; 46 entries give 1, two pages; an
         * empty list also yields 0.
         */
        private int lastPage() {
            return Math.max(0, (entries.size() - 1) / PAGE_SIZE);
        }

        private void show(int requested) {
            // Clamping here is what lets open pass any requested page and keeps button clicks in
            // range.
            page = Math.clamp(requested, 0, lastPage());
            // Clearing first removes items and buttons from the previous page, so a shorter last
            // page keeps no stale entries or a stale next button.
            inventory.clear();
            for (int slot = 0; slot < PAGE_SIZE && page * PAGE_SIZE + slot < entries.size(); slot++) {
                CustomBlockDefinition definition = entries.get(page * PAGE_SIZE + slot);
                // Items are created anew on every page change.
                inventory.setItem(slot, definition == null ? realmItems.createGateCore() : items.create(definition));
            }
            if (page > 0) {
                // Labels count pages from 1: on 0-based page 1 of 2 the previous button reads 1/2,
                // the page it leads to, and on page 0 the next button reads 2/2.
                inventory.setItem(PREVIOUS_SLOT, button("前のページ (" + page + "/" + (lastPage() + 1) + ")"));
            }
            if (page < lastPage()) {
                inventory.setItem(NEXT_SLOT, button("次のページ (" + (page + 2) + "/" + (lastPage() + 1) + ")"));
            }
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
