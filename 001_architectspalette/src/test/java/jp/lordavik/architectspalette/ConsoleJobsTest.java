/*
 * Runs console commands against a booted test server and checks their exact text output for the
 * block and seasonal item catalogs, mob listings, item giving, realm and season checks, the Geyser
 * bundle and recipe registration. The server starts once for the class with a small YAML config,
 * and each assertion reads the plugin's reply through c. Expected strings pin the catalog
 * contents, so changing the block, mob or item data means updating these values.
 */
package jp.lordavik.architectspalette;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.catalog.SeasonalItemCatalog;
import jp.lordavik.architectspalette.dimension.RealmSeason;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConsoleJobsTest extends ServerTest {
    @BeforeAll static void start() throws IOException {
        // The config gives the embedded resource pack server its own port and turns on recipe
        // discovery at join, which recipesAndStartLog checks against the joining player's
        // discovered set.
        boot("resource-pack:\n  embedded-server:\n    port: 18101\ncatalog:\n  discover-recipes-on-join: true\n");
    }

    /**
     * Strips the chat prefix so expected strings hold only the message text; replies made of
     * several messages come back joined by newlines, as the multi-line assertions show.
     */
    static String c(String line) { return console(line).replace("ArchitectsPalette » ", ""); }

    // Issue 4: ap list, list <theme>, recipe of a base block, a part and an ore, mobs winter, mob food
    @Test void catalogCommands() {
        // The total and the theme order are fixed by the loaded catalog, so adding or removing a
        // block changes this line.
        assertEquals("全382種類 / テーマ: city_stone, artisan_quarter, royal_sanctuary, echo_ruins, spring_bloom, summer_tide, autumn_harvest, winter_aurora", c("ap list"));
        String theme = c("ap list city_stone");
        assertTrue(theme.startsWith("city_stone (45): ivory_limestone_bricks, ") && theme.endsWith(", chalk_garden_bricks_cornice"), theme);
        assertEquals("テーマが見つかりません: nope", c("ap list nope"));
        // A base block shows eight of the base material, one accent and its output amount.
        assertEquals("象牙石灰岩レンガ : CALCITE ×8 + BONE_MEAL ×1 → ×8", c("ap recipe ivory_limestone_bricks"));
        // Issue 11: a part names its source block with the counts of its registered shape
        assertEquals("象牙石灰岩レンガの階段 : 象牙石灰岩レンガ ×6 → ×4", c("ap recipe Architects_Palette:ivory_limestone_bricks_stairs"));
        assertEquals("象牙石灰岩レンガの柵 : 象牙石灰岩レンガ ×4 + STICK ×2 → ×3", c("ap recipe ivory_limestone_bricks_fence"));
        // Ore blocks answer with the mining line instead of materials; the tool appears as a
        // vanilla name because no seasonal item has that id.
        assertEquals("春晶鉱石 / architects_palette:vernalite_ore\n採掘限定: 春晶の原石 ×1～2 / 経験値3 / 指定道具=IRON_PICKAXE", c("ap recipe vernalite_ore"));
        String mobs = c("ap mobs winter");
        // Winter lists 11 mobs after one header line, 12 lines in all, ending with the boss.
        assertTrue(mobs.startsWith("冬晶界 専用Mob 11種\nsnowpuff — 雪ぷく [友好] / 好物: frostberry_jam\n") && mobs.endsWith("\naurora_titan — 極光の巨人 [ボス] / 好物: frostberry_jam") && mobs.lines().count() == 12, mobs);
        String food = c("ap mob food");
        assertTrue(food.startsWith("建創界の仲間化用食料 8種\nsakura_dango — 桜花団子 [春花界]") && food.endsWith("aurora_cocoa — 極光ココア [冬晶界]"), food);
    }

    // Issue 3: ap item list spring, item recipe vernal_sabre, item give <player> aurora_helm 2
    @Test void seasonalItemCommands() {
        assertEquals("春花界 (8種): raw_vernalite, bloom_core, vernal_circlet, vernal_guard, vernal_leggings, vernal_boots, vernal_sabre, petal_bow", c("ap item list spring"));
        // The sabre recipe is a single column, and its legend names two seasonal items and a
        // vanilla stick.
        assertEquals("春風のサーベル / architects_palette:vernal_sabre\nクラフト配置（空白は空欄）:\n「R」\n「C」\n「S」\nR = 春晶の原石\nC = 花心核\nS = STICK", c("ap item recipe vernal_sabre"));
        var alex = server.join("Alex");
        // A give count of 2 must appear as two inventory entries, each tagged aurora_helm in the
        // persistent data container.
        assertEquals("Alexへ極光の兜を2個渡しました。", c("ap item give Alex aurora_helm 2"));
        NamespacedKey id = new NamespacedKey(plugin, "seasonal_item_id");
        assertEquals(List.of("aurora_helm", "aurora_helm"), Arrays.stream(alex.getInventory().getContents()).filter(Objects::nonNull)
                .map(i -> i.getItemMeta().getPersistentDataContainer().get(id, PersistentDataType.STRING)).toList());
    }

    // Issue 4: ap realm info, realm season verify (each season stands on its own blocks), ap geyser zip contents
    @Test void realmAndGeyser() throws IOException {
        // Only the first line of realm info is compared, covering world name, border and seed.
        assertTrue(c("ap realm info").startsWith("建創界アルカリア / world=architects_palette_realm / border=12000 / seed=7262026\n"));
        List<String> verify = c("ap realm season verify").lines().toList();
        for (RealmSeason s : RealmSeason.values()) {
            // The regex keeps the value after surface=, which must be one of the season's surface
            // ids or its path id.
            String line = verify.get(s.ordinal()), surface = line.replaceAll(".* / surface=(\\S+) / .*", "$1");
            assertTrue(line.startsWith(s.nameJa() + " / " + s.key() + " / biome=" + s.biome().getKey().asString()), line);
            assertTrue(s.surfaceIds().contains(surface) || s.pathId().equals(surface), line);
        }
        String geyser = c("ap geyser");
        // The zip path is taken from the first line; (?s) lets the trailing .* swallow the rest of
        // the multi-line reply.
        try (var zip = new ZipFile(Path.of(geyser.replaceAll("(?s)Geyser統合版セット: (\\S+)\n.*", "$1")).toFile())) {
            // The bundle must hold at least one jar under extensions, one entry under packs and
            // one under custom_mappings.
            List<String> names = zip.stream().map(e -> e.getName()).toList();
            for (String need : new String[] {"extensions/.+\\.jar", "packs/.+", "custom_mappings/.+"})
                assertTrue(names.stream().anyMatch(n -> n.matches(need)), need + " " + names);
        }
    }

    // Issue 8 recipes and start: every craftable block, part, seasonal item and the gate core registered, ores/geodes not,
    // discovered on join; enable logged the counts
    @Test void recipesAndStartLog() {
        BlockCatalog blocks = BlockCatalog.load(plugin);
        SeasonalItemCatalog items = SeasonalItemCatalog.load(plugin, blocks);
        // Each season contributes an ore id and a geode id; these blocks are mined, not crafted.
        Set<String> mining = new HashSet<>(Arrays.stream(RealmSeason.values()).flatMap(s -> Stream.of(s.oreId(), s.geodeId())).toList());
        // The gate core recipe is added by hand because it is in neither catalog.
        Set<NamespacedKey> expected = new HashSet<>(Set.of(new NamespacedKey(plugin, "craft_realm_gate_core")));
        blocks.all().stream().filter(b -> !mining.contains(b.id())).forEach(b -> expected.add(new NamespacedKey(plugin, b.recipeId())));
        items.all().stream().filter(i -> i.hasRecipe()).forEach(i -> expected.add(new NamespacedKey(plugin, i.recipeId())));
        expected.forEach(k -> assertNotNull(Bukkit.getRecipe(k), k.toString()));
        // Issue 11: no two seasonal recipes share both shape and ingredients, or the grid crafts only one of them
        List<List<List<RecipeChoice>>> grids = items.all().stream().filter(i -> i.hasRecipe())
                .map(i -> (ShapedRecipe) Bukkit.getRecipe(new NamespacedKey(plugin, i.recipeId())))
                .map(r -> Arrays.stream(r.getShape()).map(row -> row.chars().mapToObj(ch -> r.getChoiceMap().get((char) ch)).toList()).toList()).toList();
        // 24 shaped recipes and 24 distinct grids; the set would shrink if two recipes resolved to
        // equal grids of choices.
        assertEquals(List.of(24, 24), List.of(grids.size(), new HashSet<>(grids).size()));
        // Mining blocks must have no recipe under the usual craft_ key.
        mining.forEach(m -> assertNull(Bukkit.getRecipe(new NamespacedKey(plugin, "craft_" + m)), m));
        // Equality, not containment: the joining player must discover exactly the registered set,
        // no more.
        assertEquals(expected, server.join("Steve").getDiscoveredRecipes());
        // The expected log line is built from both catalog sizes plus fixed numbers, so it follows
        // the data except for those constants.
        String enabled = "ArchitectsPaletteを有効化しました（" + blocks.all().size() + "ブロック / " + (items.all().size() + 12) + "独立アイテム / 44専用Mob）";
        assertTrue(server.logs().stream().anyMatch(l -> l.endsWith(enabled)), enabled);
    }
}
