package jp.lordavik.architectspalette.listener;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import jp.lordavik.architectspalette.ArchitectsPalettePlugin;
import jp.lordavik.architectspalette.block.CustomBlockStates;
import jp.lordavik.architectspalette.catalog.SeasonalItemCatalog;
import jp.lordavik.architectspalette.item.CustomBlockItems;
import jp.lordavik.architectspalette.item.SeasonalItems;
import jp.lordavik.architectspalette.model.CustomBlockDefinition;
import jp.lordavik.architectspalette.model.MiningDrop;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.NoteBlock;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.NotePlayEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Places, breaks and guards the note block states that carry custom blocks.
 */
public final class CustomBlockListener implements Listener {
    private final CustomBlockStates states;
    private final CustomBlockItems items;
    private final SeasonalItemCatalog seasonalCatalog;
    private final SeasonalItems seasonalItems;

    public CustomBlockListener(ArchitectsPalettePlugin plugin, CustomBlockStates states, CustomBlockItems items,
            SeasonalItemCatalog seasonalCatalog, SeasonalItems seasonalItems) {
        this.states = states;
        this.items = items;
        this.seasonalCatalog = seasonalCatalog;
        this.seasonalItems = seasonalItems;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Block block = event.getBlockPlaced();
        Optional<CustomBlockDefinition> definition = items.definitionOf(event.getItemInHand());
        if (definition.isPresent()) {
            states.place(block, definition.get());
        } else if (block.getBlockData() instanceof NoteBlock noteBlock
                && states.isReservedInstrument(noteBlock.getInstrument())) {
            // A plain note block whose instrument belongs to the catalog would read back as a
            // custom block, so it is parked on the unused vanilla state.
            states.normalizeVanilla(block);
        }
    }

    /**
     * Runs before the MONITOR foraging handler and leaves the block untouched, so that handler
     * still reads the broken block's custom state.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Optional<CustomBlockDefinition> definition = states.definitionOf(block);
        if (definition.isEmpty()) {
            return;
        }
        event.setDropItems(false);
        if (event.getPlayer().getGameMode() == GameMode.CREATIVE) {
            return;
        }
        Location at = block.getLocation().add(0.5, 0.5, 0.5);
        Optional<MiningDrop> oreDrop = seasonalCatalog.oreDrop(definition.get().id());
        if (oreDrop.isEmpty()) {
            block.getWorld().dropItemNaturally(at, items.create(definition.get()));
            return;
        }
        // Ores and geodes drop no block item, and anything but the preferred tool gets nothing.
        MiningDrop drop = oreDrop.get();
        if (!isPreferredTool(event.getPlayer().getInventory().getItemInMainHand(), drop.preferredToolId())) {
            event.setExpToDrop(0);
            return;
        }
        int amount = ThreadLocalRandom.current().nextInt(drop.minimum(), drop.maximum() + 1);
        if (amount > 0) {
            seasonalCatalog.find(drop.itemId()).ifPresent(item ->
                    block.getWorld().dropItemNaturally(at, seasonalItems.create(item, amount)));
        }
        event.setExpToDrop(drop.experience());
    }

    /**
     * A seasonal item id is matched through its tag, anything else as a vanilla material name.
     */
    private boolean isPreferredTool(ItemStack tool, String toolId) {
        if (tool == null) {
            return false;
        }
        return seasonalCatalog.find(toolId)
                .map(definition -> seasonalItems.is(tool, definition.id()))
                .orElseGet(() -> tool.getType() == Material.matchMaterial(toolId));
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        // Only the block use is denied, so items can still be placed against the block.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null
                && states.definitionOf(event.getClickedBlock()).isPresent()) {
            event.setUseInteractedBlock(Event.Result.DENY);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onNotePlay(NotePlayEvent event) {
        if (states.definitionOf(event.getBlock()).isPresent()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPhysics(BlockPhysicsEvent event) {
        // The type check comes first because physics events are frequent.
        if (event.getBlock().getType() == Material.NOTE_BLOCK && states.definitionOf(event.getBlock()).isPresent()) {
            event.setCancelled(true);
        }
    }
}
