/*
 * Checks the realm world's generation, the one-time sanctuary build, season ambience, seasonal
 * armour and weapons, and the Geyser entity extension. The realm manager, its world and its
 * private block states are read once in setup, and id renders any block as its custom id or its
 * material name. field reads private fields by reflection and also serves RealmGateTest. Terrain
 * is compared by turning whole sampled chunks into one long id string per world.
 */
package jp.lordavik.architectspalette;

import static org.bukkit.event.entity.EntityDamageEvent.DamageCause.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.*;
import java.util.function.*;
import java.util.stream.*;

import jp.lordavik.architectspalette.block.CustomBlockStates;
import jp.lordavik.architectspalette.dimension.*;
import jp.lordavik.architectspalette.geyser.ArchitectsPaletteEntitiesExtension;

import org.bukkit.*;
import org.bukkit.block.Biome;
import org.bukkit.entity.*;
import org.bukkit.event.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;
import org.geysermc.geyser.standin.StandInGeyser;
import org.junit.jupiter.api.*;

class RealmJobsTest extends ServerTest {
    static RealmWorldManager realm;
    static World w;
    static CustomBlockStates states;

    @BeforeAll static void start() throws Exception {
        boot("resource-pack:\n  embedded-server:\n    port: 18103\n");
        realm = service("realm"); w = realm.world(); states = field(realm, "states");
    }

    @SuppressWarnings("unchecked") static <T> T field(Object o, String name) {
        // Reflection failures are wrapped in an unchecked exception so lambdas and other test
        // classes can call field without handling them.
        try { Field f = o.getClass().getDeclaredField(name); f.setAccessible(true); return (T) f.get(o); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    static String id(World world, int x, int y, int z) {
        var b = world.getBlockAt(x, y, z);
        return states.definitionOf(b).map(d -> d.id()).orElse(b.getType().name());
    }

    static String chunks(World world) {
        // Each of the four chunks is sampled in full: 16 × 16 × 384 = 98304 blocks. For index i, x
        // = i % 16, z = i / 16 % 16 and y = i / 256 - 64, so i = 256 is x 0, z 0, y -63 and the
        // last index reaches y 319.
        return Stream.of(new int[] {18, -13}, new int[] {64, -64}, new int[] {-44, 56}, new int[] {-125, -94}).flatMap(c -> IntStream
                .range(0, 98304).mapToObj(i -> id(world, c[0] * 16 + i % 16, i / 256 - 64, c[1] * 16 + i / 16 % 16))).collect(Collectors.joining(","));
    }

    // The realm: same seed, same terrain (another seed differs); each season area has its biome and surface blocks.
    @Test void terrain() {
        // Builds a world named "t" + seed with the realm generator and biome provider, passing the
        // same seed to the world and the generator.
        Function<Long, World> make = seed -> WorldCreator.name("t" + seed).seed(seed).generator(new RealmGenerator(seed,
                field(realm, "catalog"), states)).biomeProvider(new RealmBiomeProvider()).createWorld();
        // Seed 7262026 is the realm's own seed, so it must give the realm's terrain block for
        // block.
        assertTrue(chunks(w).equals(chunks(make.apply(7262026L))), "same seed, other terrain");
        assertFalse(chunks(w).equals(chunks(make.apply(1L))), "other seed, same terrain");
        assertEquals(Biome.PLAINS, w.getBiome(0, 70, 0));
        for (RealmSeason s : RealmSeason.values()) {
            int x = s.anchorX(), z = s.anchorZ();
            assertEquals(s.biome(), w.getBiome(x, 70, z));
            // At each season anchor the top block is the season's path block, and 3 blocks off on
            // both axes it is one of the season's surface blocks.
            assertEquals(s.pathId(), id(w, x, w.getHighestBlockYAt(x, z), z), s.key());
            String surface = id(w, x + 3, w.getHighestBlockYAt(x + 3, z + 3), z + 3);
            assertTrue(s.surfaceIds().contains(surface), s + " " + surface);
        }
    }

    // The realm: the sanctuary is built once; its marker (2 = all, 1 = platform only) stops a rebuild on the next start.
    @Test void sanctuaryBuiltOnce() {
        assertEquals("ivory_limestone_bricks", id(w, 5, 78, 5));
        assertEquals("sunlit_sandstone", id(w, 10, 78, 10));
        Runnable damage = () -> { w.getBlockAt(5, 78, 5).setType(Material.STONE); w.getBlockAt(10, 78, 10).setType(Material.STONE); };
        // A restart is simulated by starting a new manager with the same plugin, catalog and
        // states.
        Runnable restart = () -> new RealmWorldManager(plugin, field(realm, "catalog"), states).start();
        Supplier<String> read = () -> id(w, 5, 78, 5) + " " + id(w, 10, 78, 10);
        damage.run(); restart.run();
        // The version 2 marker from the first build is still set, so nothing is rebuilt.
        assertEquals("STONE STONE", read.get());
        var key = new NamespacedKey(plugin, "realm_sanctuary_version");
        // With marker 1 only (10, 78, 10) is restored, so that block belongs to the part a value
        // of 1 leaves unbuilt, while (5, 78, 5) stays stone.
        w.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1); restart.run();
        assertEquals("STONE sunlit_sandstone", read.get());
        // Without the marker, both damaged blocks are rebuilt and the marker is written as 2.
        w.getPersistentDataContainer().remove(key); damage.run(); restart.run();
        assertEquals("ivory_limestone_bricks sunlit_sandstone", read.get());
        assertEquals((byte) 2, w.getPersistentDataContainer().get(key, PersistentDataType.BYTE));
    }

    // Realm ambience: a season's action bar comes once on entering, on a change of season, and again after the centre.
    @Test void ambience() {
        Player p = server.join("amb");
        p.teleport(realm.arrivalLocation());
        server.takeActionBars(p);
        // Moves to the block centre at y = 80 and returns the action bars shown since the last
        // call.
        BiFunction<Integer, Integer, String> go = (x, z) -> { server.move(p, new Location(w, x + .5, 80, z + .5)); return server.takeActionBars(p).toString(); };
        // The first spring square shows its bar, and the next block in the same season shows
        // nothing. At z = 10 the season turns to summer; the centre at (0, 7) shows nothing, and
        // returning to summer shows its bar again.
        assertEquals("[✦ 春花界 — 花晶と朝露の庭園]", go.apply(700, -10));
        assertEquals("[]", go.apply(701, -10));
        assertEquals("[✦ 盛夏界 — 陽光と碧潮の海岸]", go.apply(700, 10));
        assertEquals("[]", go.apply(0, 7));
        assertEquals("[✦ 盛夏界 — 陽光と碧潮の海岸]", go.apply(700, 10));
        server.quit(p);
    }

    static ItemStack give(Player p, String id) {
        // Slot 0 is cleared so the item given lands there and can be read back.
        p.getInventory().clear(0);
        console("ap item give " + p.getName() + " " + id);
        return p.getInventory().getItem(0);
    }

    static String effects(LivingEntity e) {
        // Each effect is written as its key followed by its amplifier, with amplifier 1 of haste
        // giving "haste1". All effects are then removed so the next reading starts empty.
        String s = e.getActivePotionEffects().stream().map(x -> x.getType().getKey().getKey() + x.getAmplifier()).sorted().toList().toString();
        e.getActivePotionEffects().forEach(x -> e.removePotionEffect(x.getType()));
        return s;
    }

    // Seasonal equipment: each full armour set gives its effects on the timer; three pieces give none.
    @Test void armourSets() {
        Player p = server.join("arm");
        // Map.of has no fixed order, but each case sets all four armour slots, so no case depends
        // on the one before. The three-piece case leaves the boots empty.
        Map<String, String> sets = Map.of("vernal_circlet vernal_guard vernal_leggings vernal_boots", "[luck0, regeneration0]",
                "solstice_helm solstice_chestplate solstice_leggings solstice_boots", "[fire_resistance0, water_breathing0]",
                "harvest_helm harvest_chestplate harvest_leggings harvest_boots", "[haste1, luck0]",
                "aurora_helm aurora_chestplate aurora_leggings aurora_boots", "[resistance0, slow_falling0]",
                "vernal_circlet vernal_guard vernal_leggings", "[]");
        sets.forEach((ids, expected) -> {
            String[] i = ids.split(" ");
            var eq = p.getEquipment();
            eq.setHelmet(give(p, i[0])); eq.setChestplate(give(p, i[1])); eq.setLeggings(give(p, i[2]));
            eq.setBoots(i.length > 3 ? give(p, i[3]) : null);
            p.setFreezeTicks(50);
            server.tick(40);
            assertEquals(expected, effects(p), ids);
            // Freeze ticks are set to 50 before the 40-tick wait; only the aurora set clears them
            // to 0.
            assertEquals(ids.startsWith("aurora") ? 0 : 50, p.getFreezeTicks());
        });
    }

    // Seasonal equipment: each weapon's melee ability, or its projectile's ability on a hit, acts on the target.
    @Test void weaponAbilities() {
        Player p = server.join("wpn");
        World o = p.getWorld();
        Location at = p.getLocation();
        LivingEntity t = (LivingEntity) o.spawnEntity(at.clone().add(3, 0, 0), EntityType.ZOMBIE);
        // The expected string is player health, target fire ticks, target freeze ticks, target
        // effects and target velocity. With health reset to 10, the sabre leaves 12 and the scythe
        // 10.8.
        Map<String, String> cases = Map.of("vernal_sabre", "12.0 0 0 [] 0.00,0.00,0.00", "solar_greatsword", "10.0 100 0 [] 0.00,0.00,0.00",
                "harvest_scythe", "10.8 0 0 [] 0.00,0.00,0.00", "aurora_blade", "10.0 0 100 [slowness1] 0.00,0.00,0.00",
                "petal_bow", "10.0 0 0 [glowing0, weakness0] 0.00,0.00,0.00", "amber_longbow", "10.0 120 0 [] 0.00,0.00,0.00",
                "coral_trident", "10.0 0 0 [] 0.66,0.35,0.88", "frost_spear", "10.0 0 160 [slowness2] 0.00,0.00,0.00",
                "arrow", "10.0 0 0 [] 0.00,0.00,0.00");
        cases.forEach((id, expected) -> {
            p.setHealth(10); t.setFireTicks(0); t.setFreezeTicks(0); t.setVelocity(new Vector());
            ItemStack item = id.equals("arrow") ? new ItemStack(Material.BOW) : give(p, id);
            // Bows and the plain "arrow" case first link the arrow to the bow through the shoot
            // event and then hit. The "arrow" case fires from a vanilla bow and expects no change.
            if (id.endsWith("bow") || id.equals("arrow")) {
                Arrow a = (Arrow) o.spawnEntity(at, EntityType.ARROW);
                server.fire(new EntityShootBowEvent(p, item, new ItemStack(Material.ARROW), a, EquipmentSlot.HAND, 1f, true));
                server.fire(new EntityDamageByEntityEvent(a, t, PROJECTILE, 8));
            } else if (id.equals("coral_trident") || id.equals("frost_spear")) {
                Trident tr = o.spawn(at, Trident.class, x -> x.setItemStack(item));
                // The throw direction (3, 0, 4) normalises to (0.6, 0, 0.8); coral_trident's push
                // of 0.66 and 0.88 is that direction times 1.1, plus 0.35 upward.
                tr.setVelocity(new Vector(3, 0, 4));
                server.fire(new ProjectileLaunchEvent(tr));
                server.fire(new EntityDamageByEntityEvent(tr, t, PROJECTILE, 8));
            } else {
                p.getInventory().setItemInMainHand(item);
                server.fire(new EntityDamageByEntityEvent(p, t, ENTITY_ATTACK, 8));
            }
            Vector v = t.getVelocity();
            assertEquals(expected, String.format(Locale.ROOT, "%.1f %d %d %s %.2f,%.2f,%.2f", p.getHealth(), t.getFireTicks(),
                    t.getFreezeTicks(), effects(t), v.getX(), v.getY(), v.getZ()), id);
        });
    }

    // Geyser extension: 44 definitions; a summoned creature gets its definition and scale, its display is hidden, others untouched.
    @Test void geyserExtension() throws Exception {
        try (StandInGeyser g = new StandInGeyser()) {
            g.load(ArchitectsPaletteEntitiesExtension.class, "ArchitectsPaletteEntities");
            // One definition comes back per realm creature, the same 44 that the mob list shows.
            assertEquals(44, g.fireDefineEntities().size());
            Player p = server.join("gey");
            p.setOp(true);
            run(p, "ap realm season spring");
            assertTrue(String.join("", run(p, "ap mob summon petal_pip")).contains("召喚しました"));
            // The summoned pip is found as the entity nearest the player that carries an
            // ItemDisplay passenger.
            Entity mob = w.getEntities().stream().filter(e -> e.getPassengers().stream().anyMatch(ItemDisplay.class::isInstance))
                    .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(p.getLocation()))).orElseThrow();
            var spawn = g.fireSpawn(mob.getUniqueId());
            assertEquals("architects_palette:petal_pip", spawn.definition().identifier());
            assertEquals(0.72f, spawn.scale());
            // The display passenger's spawn is cancelled, so Bedrock clients do not see it; a
            // player's spawn is neither cancelled nor given a definition or scale.
            assertTrue(g.fireSpawn(mob.getPassengers().getFirst().getUniqueId()).cancelled());
            var other = g.fireSpawn(p.getUniqueId());
            assertFalse(other.cancelled());
            assertNull(other.definition());
            assertNull(other.scale());
            server.quit(p);
        }
    }
}
