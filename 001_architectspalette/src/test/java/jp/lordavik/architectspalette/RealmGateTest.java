package jp.lordavik.architectspalette;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import io.papermc.paper.standin.StandInServer;
import jp.lordavik.architectspalette.block.CustomBlockStates;
import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.dimension.RealmWorldManager;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.Player;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.*;
import org.junit.jupiter.api.*;

@TestMethodOrder(MethodOrderer.MethodName.class)
class RealmGateTest extends ServerTest {
    static Player p;

    @BeforeAll static void start() throws Exception {
        boot("resource-pack:\n  embedded-server:\n    port: 18106\n");
        p = server.join("walker");
    }

    static RealmWorldManager realm() { return service("realm"); }

    static String id(World w, int x, int y, int z) {
        CustomBlockStates st = RealmJobsTest.field(realm(), "states");
        Block b = w.getBlockAt(x, y, z);
        return st.definitionOf(b).map(d -> d.id()).orElse(b.getType().name());
    }

    // The frame in world along X: top row y=67, bottom row sunk into the ground at y=63, x 9..13, z 5; "gap" leaves one bottom block out.
    static void frame(boolean gap) {
        CustomBlockStates st = RealmJobsTest.field(realm(), "states");
        BlockCatalog cat = RealmJobsTest.field(realm(), "catalog");
        Map<Character, String> ids = Map.of('R', "reliquary_stone", 'G', "gilded_moonstone", 'K', "luminous_constellation",
                'V', "echo_void_slate", 'I', "iron_framed_moonstone");
        String layout = "RGKGRV   VV   VV   VRIIIR";
        for (int i = 0; i < 25; i++) {
            Block b = server.world().getBlockAt(9 + i % 5, 67 - i / 5, 5);
            char c = layout.charAt(i);
            if (c == ' ' || gap && i == 22) b.setType(Material.AIR);
            else st.place(b, cat.find(ids.get(c)).orElseThrow());
        }
    }

    static String click(int x) {
        server.takeMessages(p);
        server.fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, p.getInventory().getItemInMainHand(),
                server.world().getBlockAt(x, 67, 5), BlockFace.NORTH, EquipmentSlot.HAND));
        return server.takeMessages(p) + " " + p.getInventory().getItemInMainHand().getAmount();
    }

    static String at(Location l) {
        return String.format(Locale.ROOT, "%s %.2f %.2f %.2f %.0f", l.getWorld().getName(), l.getX(), l.getY(), l.getZ(), l.getYaw());
    }

    static String walk(World w, double x, double y, double z) {
        p.teleport(new Location(w, x, y, z - 2));
        server.move(p, new Location(w, x, y, z));
        return at(p.getLocation());
    }

    static final String EXIT = "world 11.50 64.05 8.00 0";

    // Gate: an incomplete frame is refused and keeps the core, a core elsewhere does nothing, a complete frame uses one, an active one none; in to the arrival point, back beside the gate.
    @Test void activateAndTravel() {
        console("ap gate give walker 2");
        frame(true);
        assertTrue(click(11).matches(".*未完成.* 2"));
        frame(false);
        assertEquals("[] 2", click(9));
        assertTrue(click(11).matches(".*1個消費.* 1"));
        assertTrue(click(11).matches(".*既に起動しています.* 1"));
        assertEquals(at(realm().arrivalLocation()), walk(server.world(), 11.5, 64, 5.5));
        assertEquals(EXIT, walk(realm().world(), .5, 79, 14.5));
    }

    // Sanctuary: breaking and placing inside it are cancelled, outside not; an explosion leaves its blocks standing.
    @Test void protection() {
        World r = realm().world();
        Block in = r.getBlockAt(5, 78, 5), out = r.getBlockAt(100, 78, 100);
        for (Block b : List.of(in, out)) {
            assertEquals(b == in, server.fire(new BlockBreakEvent(b, p)).isCancelled());
            assertEquals(b == in, server.fire(new BlockPlaceEvent(b, b.getState(), b, new ItemStack(Material.STONE), p, true,
                    EquipmentSlot.HAND)).isCancelled());
        }
        List<Block> blocks = new ArrayList<>(List.of(in, out));
        server.fire(new EntityExplodeEvent(p, in.getLocation(), blocks, 1f, null));
        assertEquals(List.of(out), blocks);
    }

    // Gate: ap gate repair rebuilds the realm's return gate (frame back, interior cleared).
    @Test void repair() {
        World r = realm().world();
        r.getBlockAt(-2, 78, 14).setType(Material.AIR);
        r.getBlockAt(0, 82, 14).setType(Material.AIR);
        r.getBlockAt(0, 80, 14).setType(Material.STONE);
        assertTrue(console("ap gate repair").contains("再構築"));
        assertEquals("reliquary_stone luminous_constellation AIR", id(r, -2, 78, 14) + " " + id(r, 0, 82, 14) + " " + id(r, 0, 80, 14));
    }

    // Gate: after a restart the gate (rebuilt in the new world) still works without a core, and the return gate still leads back to it.
    @Test void restart() {
        server.stop();
        server = StandInServer.start(dir);
        plugin = (ArchitectsPalettePlugin) server.loadPluginFromClasspath();
        p = server.join("walker");
        frame(false);
        assertEquals(EXIT, walk(realm().world(), .5, 79, 14.5));
        assertEquals(at(realm().arrivalLocation()), walk(server.world(), 11.5, 64, 5.5));
    }
}
