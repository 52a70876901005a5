/*
 * Exercises the realm's creatures and bosses through the "creatures" and "realm" services of the
 * booted plugin, advancing ticks and firing entity, block and interaction events. The config
 * shortens the spawn interval to 40 ticks, caps creatures at 4 per player, makes food drops
 * certain, casts boss abilities every 40 ticks and respawns bosses after 1 minute. With those
 * settings each effect shows within a short run of ticks. Private catalog and block-state fields
 * are read by reflection, and bond, aggression and boss timers are read as LONG persistent data
 * under the plugin's namespace.
 */
package jp.lordavik.architectspalette;

import static jp.lordavik.architectspalette.dimension.RealmSeason.*;
import static org.bukkit.event.entity.EntityDamageEvent.DamageCause.ENTITY_ATTACK;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.*;
import java.util.function.*;

import io.papermc.paper.standin.StandInPlayer;
import jp.lordavik.architectspalette.block.CustomBlockStates;
import jp.lordavik.architectspalette.catalog.CreatureCatalog;
import jp.lordavik.architectspalette.dimension.RealmWorldManager;
import jp.lordavik.architectspalette.gameplay.RealmCreatureService;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.*;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RealmCreatureTest extends ServerTest {
    static RealmCreatureService cs;
    static RealmWorldManager realm;

    @BeforeAll static void start() throws Exception {
        // The protection radius of 800 puts the block sampled near x = 700 in the foraging test
        // inside the sanctuary.
        boot("resource-pack:\n  embedded-server:\n    port: 18104\ndimension:\n  sanctuary:\n    protection-radius: 800\n"
                + "creatures:\n  spawn-interval-ticks: 40\n  per-player-cap: 4\n  foraging:\n    food-drop-chance: 1\n"
                + "  boss:\n    ability-interval-ticks: 40\n    respawn-minutes: 1\n");
        cs = service("creatures");
        realm = service("realm");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not at its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static Mob spawn(String id, Location at) throws Exception {
        // The id is resolved in the service's private catalog; an unknown id or a failed spawn
        // makes orElseThrow fail the test.
        return cs.spawnCreature(RealmCreatureTest.<CreatureCatalog>field(cs, "catalog").findCreature(id).orElseThrow(), at).orElseThrow();
    }

    static StandInPlayer player(String name, Location at) {
        StandInPlayer p = server.join(name);
        p.teleport(at);
        return p;
    }

    static List<Mob> creatures(Location near, double radius) {
        // Only mobs with a creature definition count. A null centre takes the whole realm world
        // and ignores the radius; otherwise squared distances are compared, so a radius of 64
        // means at most 4096.
        return realm.world().getLivingEntities().stream().filter(e -> e instanceof Mob && cs.definitionOf(e).isPresent()
                && (near == null || e.getLocation().distanceSquared(near) <= radius * radius)).map(e -> (Mob) e).toList();
    }

    static long pdc(PersistentDataHolder e, String key) {
        // A key that is not set reads as 0.
        return e.getPersistentDataContainer().getOrDefault(new NamespacedKey(plugin, key), PersistentDataType.LONG, 0L);
    }

    @Test void spawnsAroundPlayersWithinCaps() {
        // Creatures: natural spawning in the player's season, per-player cap, then world cap
        Location at = realm.seasonLocation(AUTUMN);
        player("spawner", at);
        // 1200 ticks give 30 spawn intervals of 40 ticks; the count within 64 blocks must then lie
        // between 4 and 7, and every creature must be an autumn kind.
        server.tick(1200);
        List<Mob> near = creatures(at, 64);
        assertTrue(near.size() >= 4 && near.size() <= 7, near.size() + "");
        near.forEach(m -> assertEquals(AUTUMN, cs.definitionOf(m).get().season()));
        // Every creature in the realm is removed, so the world-cap phase starts from zero.
        creatures(null, 0).forEach(Entity::remove);
        // With a per-player cap of 64, the world cap of 16 becomes the limit that stops spawning.
        plugin.getConfig().set("creatures.per-player-cap", 64);
        plugin.getConfig().set("creatures.world-cap", 16);
        server.tick(1200);
        assertEquals(16, creatures(null, 0).size());
    }

    @Test void feedingBondsAndCompanionsSpareOwner() throws Exception {
        // Creatures: feeding, bond extension, refusals, companion damage rules
        Mob pip = spawn("petal_pip", realm.seasonLocation(SPRING));
        StandInPlayer a = server.join("feeder"), b = server.join("rival");
        // Each feed is an interaction with the pip that must be cancelled; it returns only the
        // messages that interaction produced.
        Function<Player, String> feed = p -> {
            server.takeMessages(p);
            assertTrue(server.fire(new PlayerInteractEntityEvent(p, pip)).isCancelled());
            return String.join("", server.takeMessages(p));
        };
        // A summer food offered to a spring creature is refused and none of the 5 is used.
        a.getInventory().setItemInMainHand(cs.createFood("coral_melon_slice", 5));
        assertTrue(feed.apply(a).contains("別の季節の食料を食べません"));
        assertEquals(5, a.getInventory().getItemInMainHand().getAmount());
        a.getInventory().setItemInMainHand(cs.createFood("sakura_dango", 64));
        int tries = 0;
        String said;
        // Bonding can take several feeds, so the loop stops on the bonding message or after 40
        // tries; each try uses one dango, leaving 64 - tries.
        do said = feed.apply(a); while (++tries < 40 && !said.contains("仲間になりました"));
        assertTrue(said.contains("10分、仲間になりました"), said);
        assertEquals(64 - tries, a.getInventory().getItemInMainHand().getAmount());
        // While bonded, the creature's name ends with a heart and the owner's name.
        assertTrue(PlainTextComponentSerializer.plainText().serialize(pip.customName()).endsWith("♥ feeder"));
        long until = pdc(pip, "realm_creature_bond_until");
        assertTrue(feed.apply(a).contains("延長しました"));
        // A feed during the bond extends its end time by 150000 ms, which is 2.5 minutes.
        assertEquals(until + 150_000, pdc(pip, "realm_creature_bond_until"));
        b.getInventory().setItemInMainHand(cs.createFood("sakura_dango", 3));
        // A second player cannot feed a companion bonded to someone else and keeps all 3 dango.
        assertTrue(feed.apply(b).contains("別のプレイヤーと行動中"));
        assertEquals(3, b.getInventory().getItemInMainHand().getAmount());
        // A companion more than 40 blocks from its owner in the same world is brought beside it, model and all
        Location far = pip.getLocation().add(60, 0, 0);
        // A move of 60 blocks is beyond the 40-block limit; after 20 ticks the pip must be within
        // 3 blocks of its owner.
        a.teleport(far);
        server.tick(20);
        assertTrue(pip.getLocation().distanceSquared(far) < 9, pip.getLocation().toString());
        assertInstanceOf(ItemDisplay.class, pip.getPassengers().getFirst());
        // Damage between owner and companion is cancelled both ways, while the rival's hit still
        // lands.
        assertTrue(server.fire(new EntityDamageByEntityEvent(pip, a, ENTITY_ATTACK, 2)).isCancelled());
        assertTrue(server.fire(new EntityDamageByEntityEvent(a, pip, ENTITY_ATTACK, 2)).isCancelled());
        assertFalse(server.fire(new EntityDamageByEntityEvent(b, pip, ENTITY_ATTACK, 2)).isCancelled());
    }

    @Test void neutralAngersDeathDropsAndForaging() throws Exception {
        // Creatures: a hit angers a neutral creature; death drops, no visual on the body; foraging a season surface block
        Location at = realm.seasonLocation(SUMMER);
        StandInPlayer p = server.join("hunter");
        Mob crab = spawn("tidehorn_crab", at);
        // A creature is treated as targeting the player when the target event is left uncancelled.
        Function<Mob, Boolean> targets = m -> !server.fire(new EntityTargetLivingEntityEvent(m, p, null)).isCancelled();
        assertFalse(targets.apply(crab));
        server.fire(new EntityDamageByEntityEvent(p, crab, ENTITY_ATTACK, 1));
        assertSame(p, crab.getTarget());
        assertTrue(targets.apply(crab));
        // The aggression end is an epoch-millisecond time that must lie in the future.
        assertTrue(pdc(crab, "realm_creature_aggression_until") > System.currentTimeMillis());
        Mob puff = spawn("coral_puff", at);
        server.tick(); // the chunk's restore, deferred a tick, runs while the puff lives
        puff.setHealth(0);
        // Drops go in a mutable list because the handler's changes to it are read back: the puff's
        // porkchop and 5 experience both end at nothing.
        EntityDeathEvent death = server.fire(new EntityDeathEvent(puff, new ArrayList<>(List.of(new ItemStack(Material.PORKCHOP))), 5));
        assertEquals(List.of(), death.getDrops());
        assertEquals(0, death.getDroppedExp());
        server.tick(20); // the body stays for its death animation and gets no new model display
        assertEquals(List.of(), puff.getPassengers());
        Mob wasp = spawn("ember_wasp", at);
        Set<Material> seen = new HashSet<>();
        // Over 60 wasp deaths each gives 7 experience, and together the drops show exactly cooked
        // cod and raw gold, never the original string.
        for (int i = 0; i < 60; i++) {
            death = server.fire(new EntityDeathEvent(wasp, new ArrayList<>(List.of(new ItemStack(Material.STRING)))));
            assertEquals(7, death.getDroppedExp());
            death.getDrops().forEach(d -> seen.add(d.getType()));
        }
        assertEquals(Set.of(Material.COOKED_COD, Material.RAW_GOLD), seen);
        // Counts the melon slice and cooked cod items lying in the realm world.
        Supplier<Long> food = () -> realm.world().getEntities().stream()
                .filter(e -> e instanceof Item i && Set.of(Material.MELON_SLICE, Material.COOKED_COD).contains(i.getItemStack().getType())).count();
        // dig returns how many food items breaking the block added.
        Function<Block, Long> dig = b -> {
            long before = food.get();
            server.fire(new BlockBreakEvent(b, p));
            return food.get() - before;
        };
        CustomBlockStates states = field(realm, "states");
        Function<Block, String> id = b -> states.definitionOf(b).get().id();
        // The block under the summer location is its path block. The search walks x from 1025
        // along z = 1030 until a surface block of the summer set is found.
        Block path = at.clone().add(0, -1, 0).getBlock(), ground = path;
        for (int x = 1; !SUMMER.surfaceIds().contains(id.apply(ground)); x++) ground = realm.world().getHighestBlockAt(1024 + x, 1030);
        // The path block gives no food, the surface block gives exactly one because the drop
        // chance is 1, and the block near x = 700 gives none.
        assertEquals(0, dig.apply(path));
        assertEquals(1, dig.apply(ground));
        assertEquals(0, dig.apply(realm.world().getHighestBlockAt(700, 5)));
    }

    @Test void registrationsFollowChunkUnloadAndLoad() throws Exception {
        // Creatures: the system property registrations are cleared on chunk unload and restored on load
        Mob snow = spawn("snowpuff", realm.seasonLocation(WINTER));
        Entity visual = snow.getPassengers().get(0);
        // Registrations are system properties keyed by entity UUID: one for the creature and one
        // for its visual passenger.
        String base = "architectspalette.creature." + snow.getUniqueId(), vis = "architectspalette.creature.visual." + visual.getUniqueId();
        assertEquals("snowpuff", System.getProperty(base));
        assertEquals("hide", System.getProperty(vis));
        Chunk chunk = snow.getLocation().getChunk();
        // Unloading the chunk clears both properties; after reloading, one tick passes before both
        // are checked again.
        chunk.unload();
        assertNull(System.getProperty(base));
        assertNull(System.getProperty(vis));
        chunk.load();
        server.tick();
        assertEquals("snowpuff", System.getProperty(base));
        assertEquals("hide", System.getProperty(vis));
    }

    @Test void bossAppearsActsShowsBarAndDies() {
        // Bosses: appearance near the arena, ability, bar, death rewards and respawn cooldown
        Location arena = realm.bossLocation(SUMMER);
        // The challenger stands 6 blocks east of the arena and the watcher 130 blocks east.
        StandInPlayer p = player("challenger", arena.clone().add(6, 0, 0));
        player("watcher", arena.clone().add(130, 0, 0));
        // Runs t ticks, then returns the first boss-kind creature within 40 blocks of the arena.
        Function<Integer, Optional<Mob>> boss = t -> {
            server.tick(t);
            return creatures(arena, 40).stream().filter(m -> cs.definitionOf(m).get().boss()).findFirst();
        };
        // A creative-mode challenger brings no boss in 60 ticks; one appears within 20 ticks once
        // the player is in survival.
        p.setGameMode(GameMode.CREATIVE);
        assertTrue(boss.apply(60).isEmpty());
        p.setGameMode(GameMode.SURVIVAL);
        Mob leviathan = boss.apply(20).orElseThrow();
        assertTrue(leviathan.getLocation().distanceSquared(arena) < 64);
        double health = p.getHealth();
        boss.apply(20);
        // One cast deals 7 damage, sets at least 100 fire ticks and launches the player 0.45 up
        // and towards +X, away from the arena.
        assertEquals(health - 7, p.getHealth(), 0.01);
        assertTrue(p.getFireTicks() >= 100);
        assertEquals(0.45, p.getVelocity().getY(), 0.01);
        assertTrue(p.getVelocity().getX() > 0);
        boss.apply(20);
        // Health is unchanged after a further 20 ticks.
        assertEquals(health - 7, p.getHealth(), 0.01);
        BossBar bar = server.bossBars().stream().filter(b -> b.getTitle().equals("陽炎のリヴァイアサン")).findFirst().orElseThrow();
        // Only the nearby challenger sees the bar, not the watcher 130 blocks away.
        assertEquals(List.of(p), bar.getPlayers());
        leviathan.setHealth(0);
        EntityDeathEvent death = server.fire(new EntityDeathEvent(leviathan, new ArrayList<>()));
        boss.apply(40); // the body, left for its death animation, shows no bar, casts nothing and is not healed
        assertEquals(health - 7, p.getHealth(), 0.01);
        assertEquals(0, leviathan.getHealth());
        assertTrue(server.bossBars().stream().allMatch(b -> b.getPlayers().isEmpty()));
        leviathan.remove();
        assertEquals(100, death.getDroppedExp());
        // Boss death gives 100 experience and drops a nautilus shell followed by 2 amethyst
        // shards.
        assertEquals(List.of(Material.NAUTILUS_SHELL, Material.AMETHYST_SHARD), death.getDrops().stream().map(ItemStack::getType).toList());
        assertEquals(2, death.getDrops().get(1).getAmount());
        assertTrue(String.join("", server.takeMessages(p)).contains("討伐されました"));
        assertEquals(List.of(), bar.getPlayers());
        // The summer boss is ready again about now + 60000 ms, matching the 1-minute respawn, with
        // 5 seconds of tolerance.
        assertEquals(System.currentTimeMillis() + 60_000, pdc(realm.world(), "boss_ready_summer"), 5000);
        assertTrue(boss.apply(100).isEmpty());
    }
}
