/*
 * Runs the ap command as an op, as a plain player and from the console, then checks message
 * fragments and the inventory, pack, location or entity changes each subcommand makes. Most tests
 * join their own players, so the counts and locations they check start from fresh state on the
 * shared server. The embedded pack server binds to loopback on port 18102, and the pack test
 * expects that port in the URL sent to players.
 */
package jp.lordavik.architectspalette;

import static org.junit.jupiter.api.Assertions.*;

import io.papermc.paper.standin.StandInPlayer;
import java.util.*;
import java.util.stream.Stream;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.*;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.*;
import org.geysermc.geyser.standin.StandInGeyser;
import org.junit.jupiter.api.*;

class PaletteCommandTest extends ServerTest {
    static StandInPlayer admin, plain;

    @BeforeAll static void start() throws Exception {
        boot("resource-pack:\n  embedded-server:\n    bind-address: 127.0.0.1\n    port: 18102\n");
        admin = server.join("admin");
        admin.setOp(true);
        plain = server.join("plain");
    }

    static String r(CommandSender s, String line) { return String.join("\n", run(s, line)); }

    static List<Integer> stacks(Player p, Material m) {
        // Returns the amount of each matching stack in slot order and skips empty slots, so 130
        // items of a 64-stack material read as [64, 64, 2].
        return Stream.of(p.getInventory().getContents()).filter(i -> i != null && i.getType() == m).map(ItemStack::getAmount).toList();
    }

    static void has(String text, String part) { assertTrue(text.contains(part), text); }

    // Commands: help (admin lines for admins only) and an unknown subcommand.
    @Test void helpAndUnknown() {
        // The plain player's help omits the admin give line but still lists player commands such
        // as mob food.
        assertFalse(r(plain, "ap help").contains("/ap give"));
        has(r(plain, "ap help"), "/ap mob food");
        has(r(admin, "ap help"), "/ap give <player> <id> [amount]");
        // The console is shown the admin lines too.
        has(console("ap help"), "/ap mob summon");
        has(r(plain, "ap nonsense"), "不明なサブコマンド");
    }

    // Commands: every admin subcommand refused to a player without its permission.
    @Test void adminSubcommandsDeniedToPlainPlayer() {
        // Each admin subcommand must return exactly the permission message and nothing more.
        for (String line : List.of("give plain ivory_limestone_bricks", "item give plain x", "pack", "geyser export", "gate give",
                "gate repair", "realm tp", "realm season verify", "realm season spring", "mob summon petal_pip",
                "mob boss spring", "mob givefood plain sakura_dango", "reload")) {
            assertEquals("ArchitectsPalette » 権限がありません。", r(plain, "ap " + line), line);
        }
    }

    // Commands: give: 64-stacks, console, unknown player and id.
    @Test void give() {
        StandInPlayer p = server.join("giveTarget");
        // This block's item is a NOTE_BLOCK stack: 130 fill two stacks of 64 and leave 2.
        has(r(admin, "ap give giveTarget ivory_limestone_bricks 130"), "giveTargetへ象牙石灰岩レンガを130個");
        assertEquals(List.of(64, 64, 2), stacks(p, Material.NOTE_BLOCK));
        // When the amount is left out the console gives 1, and it tops up the partial stack from 2
        // to 3.
        has(console("ap give giveTarget ivory_limestone_bricks"), "を1個");
        assertEquals(List.of(64, 64, 3), stacks(p, Material.NOTE_BLOCK));
        has(r(admin, "ap give nobody ivory_limestone_bricks"), "オンラインのプレイヤーが見つかりません");
        has(r(admin, "ap give giveTarget no_such_block"), "ブロックIDが見つかりません: no_such_block");
    }

    // Commands: pack: Java player, Bedrock player refused, console without a player.
    @Test void pack() throws Exception {
        StandInPlayer java = server.join("javaPack"), bedrock = server.join("bedrockPack");
        has(r(admin, "ap pack javaPack"), "javaPackへリソースパックを送信しました");
        // The pack URL carries the configured port and a ?v= query.
        assertTrue(java.resourcePack().url().contains(":18102/architects-palette-pack.zip?v="), java.resourcePack().url());
        // The Geyser instance is closed when the try block ends; while it is open, the player
        // marked as Bedrock is refused and sent no pack.
        try (StandInGeyser geyser = new StandInGeyser()) {
            geyser.setBedrockPlayer(bedrock.getUniqueId(), true);
            has(r(admin, "ap pack bedrockPack"), "bedrockPackは統合版接続です");
            assertNull(bedrock.resourcePack());
        }
        has(console("ap pack"), "対象プレイヤーを指定してください");
        // Once that Geyser instance is closed, the same player is sent the pack.
        has(console("ap pack bedrockPack"), "bedrockPackへリソースパックを送信しました");
    }

    // Commands: geyser and geyser export.
    @Test void geyser() {
        has(r(plain, "ap geyser"), "Geyser統合版セット: ");
        has(r(admin, "ap geyser export"), "Geyser統合版セット: ");
        has(console("ap geyser export"), "plugins/Geyser-Spigot/");
    }

    // Commands: inspect: custom block placed from its item, plain block, nothing in sight, console.
    @Test void inspect() {
        StandInPlayer eye = server.join("eye");
        // The first inspect runs before anything is placed at (0, 65, 2) and reports that nothing
        // is targeted within eight blocks.
        Block b = server.world().getBlockAt(0, 65, 2);
        has(r(eye, "ap inspect"), "8ブロック以内の対象を見てください");
        console("ap give eye ivory_limestone_bricks");
        b.setType(Material.NOTE_BLOCK);
        // The placement event carries the item given above, read from slot 0 of an otherwise empty
        // inventory, so the placed note block is recorded as the custom block.
        server.fire(new BlockPlaceEvent(b, b.getState(), b.getRelative(0, -1, 0), eye.getInventory().getItem(0), eye, true, EquipmentSlot.HAND));
        has(r(eye, "ap inspect"), "象牙石灰岩レンガ / architects_palette:ivory_limestone_bricks / 実体ID=minecraft:note_block");
        // Once the block is plain stone, inspect reports it as an ordinary block.
        b.setType(Material.STONE);
        has(r(eye, "ap inspect"), "通常ブロック: minecraft:stone");
        has(console("ap inspect"), "ゲーム内で実行してください");
    }

    // Commands: gate recipe and give (capped at 64, console without a player).
    @Test void gate() {
        StandInPlayer p = server.join("gateTarget");
        has(r(plain, "ap gate recipe"), "外枠5×5");
        // A request for 100 cores is capped at 64, which arrive as one ECHO_SHARD stack.
        has(r(admin, "ap gate give gateTarget 100"), "gateTargetへ建創界の門核を64個");
        assertEquals(List.of(64), stacks(p, Material.ECHO_SHARD));
        has(console("ap gate give"), "使い方: /ap gate give");
    }

    // Commands: realm info/tp and season list/<season> [player].
    @Test void realm() {
        StandInPlayer p = server.join("traveller");
        has(r(plain, "ap realm info"), "建創界アルカリア / world=architects_palette_realm / border=12000 / seed=7262026");
        has(console("ap realm tp"), "対象プレイヤーまたは建創界が見つかりません");
        has(console("ap realm tp traveller"), "travellerを建創界へ移動しました");
        assertEquals("architects_palette_realm", p.getWorld().getName());
        // The arrival point is on the block centre line z = 7.5.
        assertEquals(7.5, p.getLocation().getZ());
        String list = r(plain, "ap realm season");
        has(list, "冬晶界 (winter) / biome=minecraft:snowy_taiga / anchor=-1024,-1024");
        // The season listing is five lines long in all.
        assertEquals(5, list.lines().count());
        has(r(plain, "ap realm season fall"), "季節は spring");
        has(r(admin, "ap realm season winter traveller"), "travellerを冬晶界へ移動しました");
        // The season teleport lands half a block in from the listed anchor: -1024 + 0.5 = -1023.5
        // on both axes.
        assertEquals(List.of(-1023.5, -1023.5), List.of(p.getLocation().getX(), p.getLocation().getZ()));
    }

    // Commands: mob list/food/summon (only in its season area)/boss/givefood.
    @Test void mob() {
        StandInPlayer p = server.join("tamer");
        // As an op the player may use summon, which is still limited to the right season area.
        p.setOp(true);
        String all = r(plain, "ap mob list");
        has(all, "建創界専用Mob 全44種");
        // A 44-kind list comes to 45 lines, so the list has one header line with one line per mob.
        assertEquals(45, all.lines().count());
        assertEquals(12, r(plain, "ap mobs spring").lines().count());
        has(r(plain, "ap mob food winter"), "aurora_cocoa — 極光ココア [冬晶界]");
        has(r(p, "ap mob summon petal_pip"), "このMobは建創界の春花界内でのみ召喚できます");
        // After the console moves tamer into the spring area, a summer mob is still refused there
        // while the spring pip is allowed.
        console("ap realm season spring tamer");
        has(r(p, "ap mob summon coral_puff"), "盛夏界内でのみ");
        has(r(p, "ap mob summon petal_pip"), "花びらピップを召喚しました");
        // The rabbit must lie within 3 blocks, as a squared distance under 9.
        assertTrue(p.getWorld().getEntities().stream().anyMatch(e -> e.getType() == EntityType.RABBIT && e.getLocation().distanceSquared(p.getLocation()) < 9));
        has(console("ap mob summon petal_pip"), "建創界内で /ap mob summon");
        has(console("ap mob boss winter"), "冬晶界のボスを専用闘技地点へ召喚しました");
        has(console("ap mob boss fall"), "季節または建創界が見つかりません");
        has(console("ap mob givefood tamer aurora_cocoa 5"), "tamerへ極光ココアを5個");
        assertEquals(List.of(5), stacks(p, Material.COCOA_BEANS));
        has(console("ap mob givefood tamer nothing"), "対象プレイヤーまたは食料IDが見つかりません");
    }

    // Commands: reload re-sends the pack to online players.
    @Test void reload() {
        has(r(admin, "ap reload"), "config.ymlとリソースパック配信設定を再読み込みしました");
        // Reload sends the pack again, so the admin has one afterwards.
        assertNotNull(admin.resourcePack());
    }

    // Commands: tab completion hides admin candidates from a plain player.
    @Test void tabCompletion() {
        // Candidates are filtered by the typed prefix and returned in alphabetical order.
        assertEquals(List.of("menu", "mob", "mobs"), server.tabComplete(plain, "ap m"));
        assertFalse(server.tabComplete(plain, "ap ").contains("give"));
        assertTrue(server.tabComplete(admin, "ap ").containsAll(List.of("give", "pack", "reload")));
        // In each case a plain player sees only the non-admin mob subcommands, and an admin sees
        // all five.
        assertEquals(List.of("food", "list"), server.tabComplete(plain, "ap mob "));
        assertEquals(List.of("boss", "food", "givefood", "list", "summon"), server.tabComplete(admin, "ap mob "));
        assertEquals(List.of(), server.tabComplete(plain, "ap geyser "));
        assertEquals(List.of("export"), server.tabComplete(admin, "ap geyser e"));
        assertEquals(List.of("info", "season"), server.tabComplete(plain, "ap realm "));
        assertTrue(server.tabComplete(admin, "ap realm season ").contains("verify"));
    }
}
