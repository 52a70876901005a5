/*
 * Players build a frame of custom blocks shaped like LAYOUT and right-click its keystone while
 * holding a gate core; if the frame matches, the gate is added to the active set. Stepping into an
 * active, intact gate outside the realm records it as the player's origin and teleports the player
 * to the realm, while a gate inside the realm sends the player back to that origin or to a
 * fallback location. ensureRealmGate builds and registers the realm's own return gate. The active
 * gates and the origins are saved to gates.yml after each change and on close, and load replaces
 * both from that file.
 */
package jp.lordavik.architectspalette.gate;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.lordavik.architectspalette.ArchitectsPalettePlugin;
import jp.lordavik.architectspalette.block.CustomBlockStates;
import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.dimension.RealmWorldManager;
import jp.lordavik.architectspalette.item.RealmItems;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Axis;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * 建創界ゲートの起動・転移と帰還ゲートの維持。起動済みゲートと各プレイヤーの出発ゲートは gates.yml に保存する。
 */
public final class RealmGateService implements Listener, AutoCloseable {
    /** The frame from the top row down, as /ap gate recipe prints it. A space is the empty interior. */
    private static final String[] LAYOUT = {"RGKGR", "V   V", "V   V", "V   V", "RIIIR"};
    /**
     * The block that must be right-clicked to activate a gate; it sits at the top middle of
     * LAYOUT.
     */
    private static final String KEYSTONE_ID = "luminous_constellation";

    private final ArchitectsPalettePlugin plugin;
    private final BlockCatalog catalog;
    private final CustomBlockStates states;
    private final RealmItems realmItems;
    private final RealmWorldManager realm;
    private final File file;
    /**
     * Activated gates; gateAt scans them in insertion order.
     */
    private final Set<GateKey> active = new LinkedHashSet<>();
    /**
     * The gate each player last entered the realm through, by player UUID.
     */
    private final Map<UUID, GateKey> origins = new LinkedHashMap<>();

    public RealmGateService(ArchitectsPalettePlugin plugin, BlockCatalog catalog, CustomBlockStates states,
            RealmItems realmItems, RealmWorldManager realm) {
        this.plugin = plugin;
        this.catalog = catalog;
        this.states = states;
        this.realmItems = realmItems;
        this.realm = realm;
        this.file = new File(plugin.getDataFolder(), "gates.yml");
        // Stored gates are read once at construction.
        load();
    }

    /**
     * Maps each LAYOUT symbol to a catalog id; a space gives null, meaning the cell must be empty.
     */
    private static String blockId(char symbol) {
        return switch (symbol) {
            case 'R' -> "reliquary_stone";
            case 'G' -> "gilded_moonstone";
            case 'K' -> KEYSTONE_ID;
            case 'V' -> "echo_void_slate";
            case 'I' -> "iron_framed_moonstone";
            default -> null;
        };
    }

    /** Builds the realm's return gate around its interior (along X), activates it and verifies it. */
    public boolean ensureRealmGate() {
        // Without an enabled, loaded realm world there is nowhere to build.
        if (!realm.enabled() || realm.world() == null) {
            return false;
        }
        Location interior = realm.returnGateInteriorLowerLeft();
        GateFrame frame = new GateFrame(realm.world(), Axis.X,
                interior.getBlockX(), interior.getBlockY(), interior.getBlockZ());
        for (int row = 0; row < LAYOUT.length; row++) {
            for (int column = 0; column < LAYOUT[row].length(); column++) {
                // Column 0 is one block before the interior along the axis; row 0, the top row, is
                // INTERIOR_HEIGHT above the interior's bottom, and each later row is one lower.
                Block block = frame.blockAt(column - 1, GateFrame.INTERIOR_HEIGHT - row);
                String id = blockId(LAYOUT[row].charAt(column));
                if (id == null) {
                    // Interior cells are cleared to air with physics off.
                    block.setType(Material.AIR, false);
                } else {
                    // Throws if the block catalog lacks a frame block.
                    states.place(block, catalog.find(id)
                            .orElseThrow(() -> new IllegalStateException("ゲート用ブロックがありません: " + id)));
                }
            }
        }
        // The frame is rebuilt on every call, but the file is written only when the gate is new.
        if (active.add(GateKey.of(frame))) {
            save();
        }
        // The gate stays registered as active even when this check fails.
        if (!isComplete(frame)) {
            plugin.getLogger().warning("建創界の帰還ゲートを検証できませんでした");
            return false;
        }
        return true;
    }

    /** Re-reads the stored gates. The service has no config.yml settings. */
    public void reloadConfiguration() {
        // Clears the in-memory gates and origins and replaces them with the file's contents.
        load();
    }

    @Override
    public void close() {
        // Writes the current gates and origins to gates.yml.
        save();
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        Block clicked = event.getClickedBlock();
        // Acts only on a main-hand right-click on a block, with a gate core in hand, when the
        // clicked block is the keystone custom block.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND || clicked == null
                || !realmItems.isGateCore(event.getItem())
                || !states.definitionOf(clicked).map(definition -> definition.id().equals(KEYSTONE_ID)).orElse(false)) {
            return;
        }
        // The click is cancelled as soon as it counts as an activation attempt, even when the
        // frame turns out to be incomplete.
        event.setCancelled(true);
        Player player = event.getPlayer();
        // Tries an X-facing frame first, then a Z-facing one.
        GateFrame frame = frameOf(clicked, Axis.X);
        if (frame == null) {
            frame = frameOf(clicked, Axis.Z);
        }
        if (frame == null) {
            plugin.send(player, Component.text("ゲートの枠が未完成です。/ap gate recipe で構造を確認してください。", NamedTextColor.RED));
            return;
        }
        // A gate that is already active consumes no core.
        if (!active.add(GateKey.of(frame))) {
            plugin.send(player, Component.text("このゲートは既に起動しています。", NamedTextColor.YELLOW));
            return;
        }
        save();
        // The hand was checked to be HAND, so the main-hand stack is the core; creative players
        // keep it.
        if (player.getGameMode() != GameMode.CREATIVE) {
            ItemStack core = player.getInventory().getItemInMainHand();
            core.setAmount(core.getAmount() - 1);
            plugin.send(player, Component.text("門核を1個消費して建創界ゲートを起動しました。", NamedTextColor.LIGHT_PURPLE));
        } else {
            plugin.send(player, Component.text("建創界ゲートを起動しました。", NamedTextColor.LIGHT_PURPLE));
        }
    }

    /** Returns the complete frame whose keystone is the given block, or null. */
    private GateFrame frameOf(Block keystone, Axis axis) {
        // The keystone is one block past the interior's lower corner along the axis and
        // INTERIOR_HEIGHT above it; e.g. keystone (10,70,5) on X gives x 9, z 5 and y 70 minus
        // INTERIOR_HEIGHT.
        GateFrame frame = new GateFrame(keystone.getWorld(), axis,
                keystone.getX() - (axis == Axis.X ? 1 : 0),
                keystone.getY() - GateFrame.INTERIOR_HEIGHT,
                keystone.getZ() - (axis == Axis.Z ? 1 : 0));
        return isComplete(frame) ? frame : null;
    }

    /**
     * Every LAYOUT cell must match: interior cells must be empty and frame cells must hold the
     * exact custom block.
     */
    private boolean isComplete(GateFrame frame) {
        for (int row = 0; row < LAYOUT.length; row++) {
            for (int column = 0; column < LAYOUT[row].length(); column++) {
                Block block = frame.blockAt(column - 1, GateFrame.INTERIOR_HEIGHT - row);
                String id = blockId(LAYOUT[row].charAt(column));
                boolean matches = id == null ? block.isEmpty()
                        : states.definitionOf(block).map(definition -> definition.id().equals(id)).orElse(false);
                if (!matches) {
                    return false;
                }
            }
        }
        return true;
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // Only a step into a gate from outside it counts, so standing in a gate does nothing.
        if (to == null || from.getWorld() == to.getWorld() && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) {
            return;
        }
        // Moving between cells of the same gate is ignored, so a player entering a gate teleports
        // only once.
        GateKey gate = gateAt(to);
        if (gate == null || gate.equals(gateAt(from))) {
            return;
        }
        GateFrame frame = gate.frame();
        // An unloaded world or a broken frame makes the gate inert, but it stays in the active
        // set.
        if (frame == null || !isComplete(frame)) {
            return;
        }
        Player player = event.getPlayer();
        if (realm.isRealm(frame.world())) {
            GateKey origin = origins.get(player.getUniqueId());
            // The origin is used only while it is still active, its world is loaded and its frame
            // is complete; otherwise the player goes to the fallback location.
            GateFrame back = origin != null && active.contains(origin) ? origin.frame() : null;
            player.teleport(back != null && isComplete(back) ? back.safeExit(back.center()) : realm.fallbackReturnLocation());
            plugin.send(player, Component.text("建創界から帰還しました。", NamedTextColor.LIGHT_PURPLE));
            return;
        }
        if (!realm.enabled() || realm.world() == null) {
            plugin.send(player, Component.text("建創界が無効または未読込のため、ゲートは反応しません。", NamedTextColor.RED));
            return;
        }
        // Recorded and saved before the teleport, replacing any earlier origin.
        origins.put(player.getUniqueId(), gate);
        save();
        player.teleport(realm.arrivalLocation());
        plugin.send(player, Component.text("建創界アルカリアへ転移しました。", NamedTextColor.LIGHT_PURPLE));
    }

    /**
     * Returns the first active gate whose interior holds the location, or null.
     */
    private GateKey gateAt(Location location) {
        for (GateKey gate : active) {
            if (gate.contains(location)) {
                return gate;
            }
        }
        return null;
    }

    private void load() {
        active.clear();
        origins.clear();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        // Entries that cannot be parsed are dropped without a warning.
        for (String value : yaml.getStringList("active")) {
            GateKey gate = GateKey.parse(value);
            if (gate != null) {
                active.add(gate);
            }
        }
        // Each entry is "player-uuid=gate". Malformed entries are skipped.
        for (String value : yaml.getStringList("players")) {
            String[] parts = value.split("=", 2);
            // Split at the first '='; the gate part uses commas only.
            GateKey gate = parts.length == 2 ? GateKey.parse(parts[1]) : null;
            try {
                if (gate != null) {
                    // A bad UUID makes fromString throw, and the entry is logged and skipped.
                    origins.put(UUID.fromString(parts[0]), gate);
                }
            } catch (IllegalArgumentException exception) {
                plugin.getLogger().warning("gates.ymlのプレイヤーIDが不正です: " + parts[0]);
            }
        }
    }

    private void save() {
        // The existing file is loaded first, so keys other than active and players survive the
        // rewrite.
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        yaml.set("active", active.stream().map(GateKey::toString).toList());
        yaml.set("players", origins.entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue()).toList());
        try {
            yaml.save(file);
        } catch (IOException exception) {
            // On failure only a warning is logged; the in-memory state is unchanged.
            plugin.getLogger().warning("gates.ymlを保存できませんでした: " + exception.getMessage());
        }
    }

    /**
     * A gate by world name, so it survives restarts and worlds that load later. x, y and z are the
     * interior's lower block nearest the origin, as in GateFrame.
     */
    private record GateKey(String world, Axis axis, int x, int y, int z) {
        static GateKey of(GateFrame frame) {
            // The key stores the world by name, together with the frame's axis and interior
            // corner.
            return new GateKey(frame.world().getName(), frame.axis(), frame.leftX(), frame.bottomY(), frame.leftZ());
        }

        /** Reads "world,axis,x,y,z"; a malformed value gives null. */
        static GateKey parse(String value) {
            try {
                // Too few parts, a bad axis or a bad number all throw RuntimeException subclasses,
                // so each gives null; e.g. "world,X,10,64,-3" parses.
                String[] parts = value.split(",");
                return new GateKey(parts[0], Axis.valueOf(parts[1]),
                        Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
            } catch (RuntimeException exception) {
                return null;
            }
        }

        GateFrame frame() {
            // Null while the named world is not loaded.
            World loaded = Bukkit.getWorld(world);
            return loaded == null ? null : new GateFrame(loaded, axis, x, y, z);
        }

        boolean contains(Location location) {
            if (location.getWorld() == null || !location.getWorld().getName().equals(world)) {
                return false;
            }
            // along runs parallel to the gate's face and across is perpendicular to it; e.g. axis
            // X with x 10, z 5 and y 64 puts (11,65,5) at along 1, across 0, up 1.
            int along = axis == Axis.X ? location.getBlockX() - x : location.getBlockZ() - z;
            int across = axis == Axis.X ? location.getBlockZ() - z : location.getBlockX() - x;
            int up = location.getBlockY() - y;
            // The interior is one block thick, so across must be exactly 0.
            return across == 0 && along >= 0 && along < GateFrame.INTERIOR_WIDTH
                    && up >= 0 && up < GateFrame.INTERIOR_HEIGHT;
        }

        @Override
        public String toString() {
            // The same comma-separated form that parse reads and save writes.
            return world + "," + axis + "," + x + "," + y + "," + z;
        }
    }
}
