/*
 * Places, uses and breaks custom note-block blocks on a booted test server by firing Bukkit events
 * directly, then checks how the plugin reacts. Blocks are laid out along one row at distinct x
 * values so the tests do not disturb each other. states is read from the realm service to ask
 * which definition a placed block carries. Item entities are swept before and after breaks so
 * drops are counted for one break only.
 */
package jp.lordavik.architectspalette;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import jp.lordavik.architectspalette.block.CustomBlockStates;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.*;
import org.bukkit.event.Event.Result;
import org.bukkit.event.block.*;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.*;
import org.junit.jupiter.api.*;

class CustomBlockTest extends ServerTest {
    static Player p;
    static World w;
    static CustomBlockStates states;

    @BeforeAll static void start() throws Exception {
        boot("resource-pack:\n  embedded-server:\n    port: 18106\n");
        // The states helper is pulled out of the realm service so tests can query custom
        // definitions directly.
        p = server.join("mason"); w = p.getWorld(); states = RealmJobsTest.field(service("realm"), "states");
    }

    /**
     * Clearing first guarantees the given item lands in slot 0.
     */
    static ItemStack give(String line) { p.getInventory().clear(); console(line); return p.getInventory().getItem(0); }

    /**
     * The state from before the change is captured first so the place event carries what was
     * replaced, as a real placement would.
     */
    static Block place(int x, ItemStack hand, BlockData data) {
        Block b = w.getBlockAt(x, 65, 3);
        BlockState before = b.getState();
        b.setBlockData(data);
        // The block below serves as the block placed against.
        server.fire(new BlockPlaceEvent(b, before, b.getRelative(0, -1, 0), hand, p, true, EquipmentSlot.HAND));
        return b;
    }

    /**
     * The player is moved to the block's column before running ap inspect, and the reply is
     * returned as text.
     */
    static String inspect(int x) { p.teleport(new Location(w, x + .5, 64, .5, 0, 0)); return run(p, "ap inspect").toString(); }

    static List<ItemStack> drops() {
        List<ItemStack> l = new ArrayList<>();
        // Each collected item entity is removed, so the next call sees only new drops.
        for (Entity e : w.getEntities()) if (e instanceof Item i) { l.add(i.getItemStack()); e.remove(); }
        return l;
    }

    // Custom blocks: a custom item places its block (ap inspect names it), a plain note block is parked; right-click, notes and physics leave custom ones alone.
    @Test void placeAndKeep() {
        Block c = place(3, give("ap give mason reliquary_stone"), Bukkit.createBlockData(NOTE_BLOCK));
        assertEquals("reliquary_stone", states.definitionOf(c).orElseThrow().id());
        assertTrue(inspect(3).contains("聖遺物石"));
        // A plain note block item placed with the very same block data is still not custom, so the
        // placing item, not the note block state, decides.
        Block v = place(5, new ItemStack(NOTE_BLOCK), c.getBlockData());
        assertTrue(states.definitionOf(v).isEmpty());
        assertTrue(inspect(5).contains("通常ブロック"));
        for (Block b : List.of(c, v)) {
            boolean custom = b == c;
            // For the custom block the interaction is denied and note play and physics are
            // cancelled; the plain block lets each of them through.
            var click = server.fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, null, b, BlockFace.NORTH, EquipmentSlot.HAND));
            assertEquals(custom, click.useInteractedBlock() == Result.DENY);
            assertEquals(custom, server.fire(new NotePlayEvent(b, Instrument.PIANO, new Note(1))).isCancelled());
            assertEquals(custom, server.fire(new BlockPhysicsEvent(b, b.getBlockData())).isCancelled());
        }
    }

    // Custom blocks: breaking drops the block's own item (nothing in creative); an ore drops 1-2 raw items and 3 exp with its tool, a geode nothing with another.
    @Test void breaking() {
        ItemStack item = give("ap give mason gilded_moonstone");
        Block b = place(7, item, Bukkit.createBlockData(NOTE_BLOCK));
        drops();
        // Vanilla drops are switched off even in survival; the single item found next is spawned
        // by the plugin instead.
        assertFalse(server.fire(new BlockBreakEvent(b, p)).isDropItems());
        List<ItemStack> d = drops();
        assertEquals(1, d.size());
        assertTrue(d.get(0).isSimilar(item) && d.get(0).getAmount() == 1);
        // Breaking in creative yields no drop at all.
        p.setGameMode(GameMode.CREATIVE);
        assertFalse(server.fire(new BlockBreakEvent(b, p)).isDropItems());
        assertEquals(List.of(), drops());
        p.setGameMode(GameMode.SURVIVAL);
        ItemStack raw = give("ap item give mason raw_vernalite");
        Block ore = place(9, give("ap give mason vernalite_ore"), Bukkit.createBlockData(NOTE_BLOCK));
        Block geode = place(11, give("ap give mason bloomheart_geode"), Bukkit.createBlockData(NOTE_BLOCK));
        p.getInventory().setItemInMainHand(new ItemStack(IRON_PICKAXE));
        Set<Integer> amounts = new TreeSet<>();
        // The ore is broken 40 times, each giving exactly one stack of the raw item and 3
        // experience; the sorted amounts seen must be exactly 1 and 2.
        for (int i = 0; i < 40; i++) {
            BlockBreakEvent e = server.fire(new BlockBreakEvent(ore, p));
            assertFalse(e.isDropItems());
            assertEquals(3, e.getExpToDrop());
            d = drops();
            assertEquals(1, d.size());
            assertTrue(d.get(0).isSimilar(raw));
            amounts.add(d.get(0).getAmount());
        }
        assertEquals("[1, 2]", amounts.toString());
        // The geode broken with an iron pickaxe gives neither items nor experience.
        BlockBreakEvent e = server.fire(new BlockBreakEvent(geode, p));
        assertFalse(e.isDropItems());
        assertEquals(0, e.getExpToDrop());
        assertEquals(List.of(), drops());
    }
}
