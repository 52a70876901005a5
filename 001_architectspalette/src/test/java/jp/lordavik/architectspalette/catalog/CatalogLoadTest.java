/*
 * Checks that each catalog loader rejects a broken copy of its bundled YAML with an
 * IllegalStateException whose message names the fault, and that blocks.yml is migrated or refused
 * at plugin start. Each case reads the bundled resource, rewrites the first regex match, writes
 * the result to a temp file and loads it through a Load lambda. SeasonalItemCatalog needs a loaded
 * BlockCatalog, and CreatureCatalog needs both catalogs plus a running plugin. CreatureCatalog
 * reads mobs.yml from the plugin's data folder, so creatureRules copies each broken text there
 * before loading.
 */
package jp.lordavik.architectspalette.catalog;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.jupiter.api.Assertions.*;

import io.papermc.paper.standin.StandInServer;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;
import jp.lordavik.architectspalette.ArchitectsPalettePlugin;
import jp.lordavik.architectspalette.ServerTest;
import org.junit.jupiter.api.Test;

class CatalogLoadTest extends ServerTest {
    static final Logger LOG = Logger.getLogger("test");
    /**
     * Returns Object because the loaders return different types; only whether they throw is
     * checked.
     */
    interface Load { Object from(File file) throws Exception; }

    static String res(String name) throws IOException {
        // Reads from the class path root; a missing resource gives a null stream, so readAllBytes
        // throws NullPointerException.
        try (var in = BlockCatalog.class.getResourceAsStream("/" + name)) { return new String(in.readAllBytes(), UTF_8); }
    }

    static File file(String text) throws IOException { return Files.writeString(Files.createTempFile("ap", ".yml"), text).toFile(); }

    static void bad(Load load, String text, String regex, String to, String needle) throws IOException {
        // replaceFirst changes only the first match, and $1 in the replacement puts a captured
        // group back. If the regex matches nothing, the text is unchanged, the load succeeds and
        // assertThrows fails.
        File broken = file(text.replaceFirst(regex, to));
        String message = assertThrows(IllegalStateException.class, () -> load.from(broken)).getMessage();
        assertTrue(message.contains(needle), message);
    }

    /**
     * Unlike boot, stops any running server first, so one test can start several times. It uses
     * port 18101, not 18102, and a null argument writes no blocks.yml.
     */
    static Path start(String blocksYml) throws IOException {
        if (server != null) server.stop();
        dir = Files.createTempDirectory("ap-test");
        Path data = Files.createDirectories(dir.resolve("plugins/ArchitectsPalette"));
        Files.writeString(data.resolve("config.yml"), "resource-pack:\n  embedded-server:\n    port: 18101\n");
        if (blocksYml != null) Files.writeString(data.resolve("blocks.yml"), blocksYml);
        server = StandInServer.start(dir);
        plugin = (ArchitectsPalettePlugin) server.loadPluginFromClasspath();
        return data;
    }

    // blocks.yml load rules: version, too many blocks, shared instrument state, missing theme parts
    @Test void blockRules() throws IOException {
        String t = res("blocks.yml");
        Load l = f -> BlockCatalog.load(f, LOG);
        bad(l, t, "catalog-version: 4", "catalog-version: 3", "catalog-version: 3");
        // Inserts 13 copies of one block line after the first dew_crystal_masonry entry; the
        // expected message says city_stone is then over its limit of 25 blocks.
        bad(l, t, "(      - \"dew_crystal_masonry.*\\n)", "$1" + "      - \"extra_block|名|p|STONE\"\n".repeat(13), "city_stone のブロック数は25個まで");
        // With STICKS, this theme's instrument clashes with another theme's, and the loader
        // reports duplicated block states.
        bad(l, t, "instrument: BASS_GUITAR", "instrument: STICKS", "ブロックステートが重複しています");
        // Prepends a theme with a single block, which fails because each theme needs 4 source
        // blocks for building parts.
        bad(l, t, "themes:\\n", "themes:\n  tiny:\n    name-ja: 小\n    instrument: XYLOPHONE\n    base-material: STONE\n    blocks: [\"tiny_a|名|p|STONE\"]\n", "tiny は建築パーツ元ブロックを4種");
    }

    // seasonal-items.yml load rules, each failing with a message naming the id
    @Test void seasonalItemRules() throws IOException {
        BlockCatalog blocks = BlockCatalog.load(file(res("blocks.yml")), LOG);
        String t = res("seasonal-items.yml");
        Load l = f -> SeasonalItemCatalog.load(f, LOG, blocks);
        bad(l, t, "catalog-version: 1", "catalog-version: 2", "catalog-version: 2");
        bad(l, t, "season: spring", "season: monsoon", "raw_vernalite -> monsoon");
        bad(l, t, "category: material", "category: gem", "raw_vernalite -> gem");
        bad(l, t, "base-material: RAW_COPPER", "base-material: NOPE", "raw_vernalite -> NOPE");
        bad(l, t, "ARMOR: 2.0", "LUCK: 2.0", "vernal_circlet -> LUCK");
        // Renames raw_vernalite to silver_slate, an id that is already taken, so the duplicate is
        // reported by that id.
        bad(l, t, "  raw_vernalite:", "  silver_slate:", "重複しています: silver_slate");
        bad(l, t, "  vernalite_ore:", "  nowhere_ore:", "nowhere_ore");
        bad(l, t, "item: raw_vernalite", "item: raw_nothing", "vernalite_ore -> raw_nothing");
        // Both this case and the next give the same experience message: a minimum above the
        // maximum, and a negative value.
        bad(l, t, "minimum: 1\\n    maximum: 2", "minimum: 3\n    maximum: 2", "経験値が不正です: vernalite_ore");
        bad(l, t, "experience: 3", "experience: -1", "経験値が不正です: vernalite_ore");
        // An ingredient without the item: prefix, and an added key Z, each fail with the item id
        // and the offending value.
        bad(l, t, "R: item:raw_vernalite", "R: raw_vernalite", "vernal_circlet -> raw_vernalite");
        bad(l, t, "C: item:bloom_core", "C: item:bloom_core\n        Z: vanilla:STICK", "vernal_circlet -> Z");
    }

    // mobs.yml load rules: version, food/reward/mob counts, per-season roster
    @Test void creatureRules() throws IOException {
        // Boots a server with no blocks.yml written, so the plugin exists and mobs.yml has a data
        // folder to be copied into.
        Path mobs = start(null).resolve("mobs.yml");
        BlockCatalog blocks = BlockCatalog.load(file(res("blocks.yml")), LOG);
        SeasonalItemCatalog items = SeasonalItemCatalog.load(file(res("seasonal-items.yml")), LOG, blocks);
        String t = res("mobs.yml");
        Load w = f -> { Files.copy(f.toPath(), mobs, REPLACE_EXISTING); return CreatureCatalog.load(plugin, blocks, items); };
        bad(w, t, "catalog-version: 1", "catalog-version: 2", "catalog-version: 2");
        // Each deleted line lowers one required count by one: 8 to 7, then 4 to 3, then 44 to 43.
        bad(w, t, "  aurora_cocoa: .*\\n", "", "8種必要です: 7");
        bad(w, t, "  aurora_titan_crown: .*\\n", "", "4種必要です: 3");
        bad(w, t, "  aurora_titan: .*\\n", "", "44種必要です: 43");
        // The lazy .*? stops at the first "friendly" after snowpuff, turning that one entry
        // hostile and breaking the winter realm's roster.
        bad(w, t, "(snowpuff: .*?)friendly", "$1hostile", "冬晶界の友好・中立・敵対・ボス構成が不正です");
    }

    // blocks.yml migration: an older version is backed up and replaced; a missing or newer one stops the start
    @Test void blocksMigration() throws IOException {
        String bundled = res("blocks.yml"), old = bundled.replace("catalog-version: 4", "catalog-version: 3");
        Path data = start(old);
        assertTrue(plugin.isEnabled());
        // The version-3 file is kept unchanged as blocks-v3-backup.yml, and blocks.yml is replaced
        // by the bundled text.
        assertEquals(old, Files.readString(data.resolve("blocks-v3-backup.yml")));
        assertEquals(bundled, Files.readString(data.resolve("blocks.yml")));
        for (String v : new String[] {"", "catalog-version: 5"}) {
            start(bundled.replace("catalog-version: 4", v));
            assertFalse(plugin.isEnabled());
            String logs = String.join("\n", server.logs());
            // Deleting the version line is reported as version -1; version 5 is newer than the
            // loader accepts. Either way the plugin stays disabled.
            assertTrue(logs.contains("起動に失敗しました: 移行できないblocks.yml catalog-version: " + (v.isEmpty() ? -1 : 5)), logs);
        }
    }
}
