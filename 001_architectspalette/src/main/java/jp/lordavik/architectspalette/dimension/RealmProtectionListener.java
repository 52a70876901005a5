/*
 * Guards the locations RealmWorldManager.isProtected reports. Breaking or placing a block there is
 * cancelled, and explosions lose those blocks from their block lists, so the explosion still
 * happens but leaves them standing.
 */
package jp.lordavik.architectspalette.dimension;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * 建創界の大神殿を破壊・設置・爆発から守る。
 */
public final class RealmProtectionListener implements Listener {
    /**
     * Supplies the isProtected test for every handler.
     */
    private final RealmWorldManager realm;

    public RealmProtectionListener(RealmWorldManager realm) {
        this.realm = realm;
    }

    // LOW runs before the custom block handlers, which skip cancelled events.
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (realm.isProtected(event.getBlock().getLocation())) {
            event.setCancelled(true);
        }
    }

    /**
     * Placement is refused by the same check, so nothing can be added inside the protected area.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (realm.isProtected(event.getBlock().getLocation())) {
            event.setCancelled(true);
        }
    }

    /**
     * Removing entries from blockList spares protected blocks without cancelling the explosion or
     * its other effects.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        event.blockList().removeIf(block -> realm.isProtected(block.getLocation()));
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // Handles entity explosions in the same way as block explosions.
        event.blockList().removeIf(block -> realm.isProtected(block.getLocation()));
    }
}
