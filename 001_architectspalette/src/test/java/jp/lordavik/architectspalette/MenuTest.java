/*
 * Drives the plugin's chest menus as one joined player: menus are opened by running "ap" command
 * lines, and the open view's top inventory is read slot by slot. Helpers reduce each slot to an
 * id: null when empty, "button" for paper, and otherwise the item model key. Clicks and drags are
 * fired as inventory events and must come back cancelled. Every slot read acts on whatever menu
 * the last open call left in view, so each test that reads slots opens its menu first.
 */
package jp.lordavik.architectspalette;

import static org.junit.jupiter.api.Assertions.*;

import io.papermc.paper.standin.StandInPlayer;
import java.util.*;
import java.util.stream.Stream;
import org.bukkit.Material;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;
import org.junit.jupiter.api.*;

class MenuTest extends ServerTest {
    static StandInPlayer p;

    @BeforeAll static void start() throws Exception {
        // Each test class in this document gives the embedded pack server its own port.
        boot("resource-pack:\n  embedded-server:\n    port: 18105\n");
        p = server.join("menuUser");
    }

    static Inventory top() { return p.getOpenInventory().getTopInventory(); }

    static String id(int slot) {
        ItemStack i = top().getItem(slot);
        // Paper marks a navigation button whatever its model, so every other item shown in these
        // menus is expected to carry an item model key.
        return i == null ? null : i.getType() == Material.PAPER ? "button" : i.getItemMeta().getItemModel().getKey();
    }

    static String open(String line) { return String.join("\n", run(p, line)); }

    /**
     * slotIds alternates slot index and expected id, so (0, "realm_gate_core", 45, null) checks
     * slot 0 and then slot 45; the failure message names the command line and the slot.
     */
    static void ids(String line, Object... slotIds) {
        open(line);
        for (int k = 0; k < slotIds.length; k += 2) assertEquals(slotIds[k + 1], id((Integer) slotIds[k]), line + " @" + slotIds[k]);
    }

    /**
     * Each stack is cloned so the snapshot does not follow later changes to the same objects, and
     * empty slots stay null so positions line up when two snapshots are compared.
     */
    static List<ItemStack> snapshot() { return Stream.of(top().getContents()).map(i -> i == null ? null : i.clone()).toList(); }

    static String click(int slot) {
        // Queued messages are drained first, so the result holds only what this click produced.
        server.takeMessages(p);
        // A left pickup of the whole stack from a container slot; the menu must cancel it so
        // nothing leaves the menu.
        assertTrue(server.fire(new InventoryClickEvent(p.getOpenInventory(), InventoryType.SlotType.CONTAINER, slot,
                ClickType.LEFT, InventoryAction.PICKUP_ALL)).isCancelled());
        return String.join("\n", server.takeMessages(p));
    }

    static void dragCancelled() {
        ItemStack stone = new ItemStack(Material.STONE);
        // A left drag of stone over raw slot 3 with an empty new cursor must be cancelled as well.
        assertTrue(server.fire(new InventoryDragEvent(p.getOpenInventory(), null, stone, false, Map.of(3, stone))).isCancelled());
    }

    static void has(String text, String part) { assertTrue(text.contains(part), text); }

    // CatalogMenu.open: all themes with the gate core, one theme, page buttons, clamped pages, unknown theme.
    @Test void catalogPages() {
        // Slots 0 to 44 hold entries and the bottom row's slots 45 and 53 are the previous and
        // next buttons; page one has no previous button.
        ids("ap menu", 0, "realm_gate_core", 1, "ivory_limestone_bricks", 44, "echo_winter_reliquary", 45, null, 53, "button");
        click(53);
        assertEquals("blossomwood_planks", id(0));
        assertEquals("button", id(45));
        click(45);
        assertEquals("realm_gate_core", id(0));
        // Page 2 of winter_aurora holds six entries in slots 0 to 5 and has only a previous button
        // because it is the last page.
        ids("ap menu winter_aurora 2", 0, "starcut_deepslate_bricks_fence", 5, "starcut_deepslate_bricks_cornice", 6, null, 45, "button", 53, null);
        // Clicking the empty next slot on the last page leaves the page unchanged.
        click(53);
        assertEquals("starcut_deepslate_bricks_fence", id(0));
        ids("ap menu winter_aurora 99", 0, "starcut_deepslate_bricks_fence", 45, "button");
        // city_stone shows no buttons at all, so it has one page: the requested page 2 falls back
        // to page 1, which holds exactly 45 entries in slots 0 to 44.
        ids("ap menu city_stone 2", 0, "ivory_limestone_bricks", 44, "chalk_garden_bricks_cornice", 45, null, 53, null);
        has(open("ap menu nosuchtheme"), "テーマが見つかりません: nosuchtheme");
    }

    // CatalogMenu clicks: base block, mining-drop block, building part, gate core; nothing moves, drags cancelled.
    @Test void catalogClicksTellRecipes() {
        open("ap menu winter_aurora");
        List<ItemStack> before = snapshot();
        has(click(0), "銀松の木材 : SNOW_BLOCK ×8 + SPRUCE_LOG ×1 → ×8");
        has(click(10), "採掘限定: 霜銀の原石 ×1～2 / 経験値3 / 指定道具=IRON_PICKAXE");
        // Raw slot 60 lies past the 54 top slots; the click is still cancelled but sends no
        // message.
        assertEquals("", click(60));
        dragCancelled();
        assertEquals(before, snapshot());
        open("ap menu winter_aurora 2");
        has(click(0), "星彫りの深層岩レンガ ×4 + STICK ×2 → ×");
        open("ap menu");
        has(click(0), "門核クラフト: EGE / VKV / EGE");
    }

    // SeasonalItemMenu.open and clicks: one season, all seasons, unknown season.
    @Test void seasonalMenu() {
        // The winter menu lists eight items in slots 0 to 7.
        ids("ap items winter", 0, "raw_frostsilver", 2, "aurora_helm", 7, "frost_spear", 8, null);
        List<ItemStack> before = snapshot();
        String text = click(2);
        has(text, "極光の兜 / architects_palette:aurora_helm");
        has(text, "「R R」");
        dragCancelled();
        assertEquals(before, snapshot());
        // All seasons together give 32 items, running from a spring raw material in slot 0 to the
        // winter spear in slot 31.
        ids("ap items", 0, "raw_vernalite", 31, "frost_spear", 32, null);
        has(open("ap items nosuchseason"), "季節は spring / summer / autumn / winter から指定してください。");
    }

    // SeasonalItemMenu.showRecipe from the console: shape rows and legend; a raw material with its block.
    @Test void consoleItemRecipe() {
        String text = console("ap item recipe solstice_chestplate");
        // Console output puts each shape row on its own prefixed line, so the three rows are
        // matched together with the line prefixes between them.
        for (String part : List.of("夏至の胸甲 / architects_palette:solstice_chestplate", "「RCR」\nArchitectsPalette » 「RRR」\nArchitectsPalette » 「RRR」",
                "R = 陽晶の原石", "C = 潮心核")) has(text, part);
        has(console("ap item recipe aurora_blade"), "S = STICK");
        text = console("ap item recipe raw_frostsilver");
        has(text, "クラフトレシピはありません。");
        has(text, "採掘限定: 霜銀鉱石から ×1～2");
    }
}
