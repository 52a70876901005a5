/*
 * Tells each player which season region of the realm world they have walked into and shows
 * particles for the season around them. Move events go through updateSeason, which keeps each
 * player's last season in playerSeasons, keyed by UUID. An action-bar message appears only when
 * that season changes. Quitting, leaving the realm world or entering the central zone removes the
 * entry. start schedules a repeating particle task and replaces any earlier one. close cancels the
 * task and clears the map, so start can run again afterwards.
 */
package jp.lordavik.architectspalette.dimension;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import jp.lordavik.architectspalette.ArchitectsPalettePlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * 四季界を訪れたプレイヤーへ季節を通知し、その場の四季エフェクトを表示する。
 */
public final class RealmAmbienceService implements Listener, AutoCloseable {

    private final ArchitectsPalettePlugin plugin;
    private final RealmWorldManager realm;
    private final Map<UUID, RealmSeason> playerSeasons = new HashMap<>();
    private BukkitTask task;

    public RealmAmbienceService(final ArchitectsPalettePlugin plugin, final RealmWorldManager realm) {
        this.plugin = plugin;
        this.realm = realm;
    }

    public void start() {
        if (task != null) {
            task.cancel();
        }
        // The first run is after 40 ticks and then every 40 ticks, which is about every two
        // seconds at 20 ticks per second.
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::spawnAmbience, 40L, 40L);
    }

    /**
     * At MONITOR with ignoreCancelled, this handler runs after the other handlers and skips moves
     * they cancelled. The season therefore follows where the player actually ends up.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(final PlayerMoveEvent event) {
        // Only a change of block column counts. Turning the head or moving vertically within the
        // same X/Z block is ignored, which avoids repeating the season lookup on every small move.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX()
                && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }
        updateSeason(event.getPlayer(), event.getTo());
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        // Removing the entry keeps the map from holding players who have left.
        playerSeasons.remove(event.getPlayer().getUniqueId());
    }

    private void updateSeason(final Player player, final Location to) {
        if (!realm.isRealm(player.getWorld())) {
            // Leaving the realm forgets the season, so coming back announces it again.
            playerSeasons.remove(player.getUniqueId());
            return;
        }
        final RealmSeason current = RealmSeason.at(to.getBlockX(), to.getBlockZ());
        // In the central zone the entry is removed, so stepping back out into the same season is
        // announced again. Otherwise put returns the old season for comparison. Example: moving
        // from (700, -10), which is SPRING, to (700, 10), which is SUMMER, gives previous SPRING
        // and current SUMMER, so the message is sent.
        final RealmSeason previous = current == null ? playerSeasons.remove(player.getUniqueId()) : playerSeasons.put(player.getUniqueId(), current);
        if (current == null || current == previous) {
            return;
        }
        player.sendActionBar(Component.text("✦ " + current.nameJa() + " — " + seasonDescription(current), seasonColor(current)));
    }

    /**
     * 四季ごとのシンプルなParticle演出。
     */
    private void spawnAmbience() {
        if (realm.world() == null) {
            return;
        }
        for (final Player player : realm.world().getPlayers()) {
            // Players in the central zone get a null season and no particles.
            final RealmSeason season = RealmSeason.at(player.getLocation().getBlockX(), player.getLocation().getBlockZ());
            if (season == null) {
                continue;
            }
            final ThreadLocalRandom random = ThreadLocalRandom.current();
            // Picks a random point in a 10-by-10 block square around the player, 1 to 4.5 blocks
            // above their position. The particle call then scatters its count around that point by
            // the given offsets.
            final Location loc = player.getLocation().clone().add(random.nextDouble(-5, 5), random.nextDouble(1, 4.5), random.nextDouble(-5, 5));
            // Player.spawnParticle shows the particles only to that player. This statement switch
            // has no default, so a season without a case would spawn nothing.
            switch (season) {
                case SPRING -> player.spawnParticle(Particle.CHERRY_LEAVES, loc, 5, 2.5, 1.8, 2.5, 0.02);
                case SUMMER -> player.spawnParticle(Particle.FIREFLY, loc, 4, 2.8, 1.5, 2.8, 0.01);
                // DUST needs DustOptions to set its colour and size.
                case AUTUMN -> player.spawnParticle(Particle.DUST, loc, 6, 2.8, 1.8, 2.8, 0.01,
                        new Particle.DustOptions(Color.fromRGB(202, 105, 43), 1.1f));
                case WINTER -> player.spawnParticle(Particle.SNOWFLAKE, loc, 7, 3.0, 2.2, 3.0, 0.025);
            }
        }
    }

    /**
     * This switch expression has no default and covers every constant. A new RealmSeason constant
     * without a case here stops the code from compiling.
     */
    private static NamedTextColor seasonColor(final RealmSeason season) {
        return switch (season) {
            case SPRING -> NamedTextColor.LIGHT_PURPLE;
            case SUMMER -> NamedTextColor.GOLD;
            case AUTUMN -> NamedTextColor.RED;
            case WINTER -> NamedTextColor.AQUA;
        };
    }

    private static String seasonDescription(final RealmSeason season) {
        return switch (season) {
            case SPRING -> "花晶と朝露の庭園";
            case SUMMER -> "陽光と碧潮の海岸";
            case AUTUMN -> "琥珀葉と実りの郷";
            case WINTER -> "霜晶と極光の雪原";
        };
    }

    /**
     * Setting task to null lets a later start schedule a fresh timer. Clearing the map means
     * players still in the realm get their season announced again after a restart.
     */
    @Override
    public void close() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        playerSeasons.clear();
    }
}
