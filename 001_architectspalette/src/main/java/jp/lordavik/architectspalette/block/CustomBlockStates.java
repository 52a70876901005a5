/*
 * Encodes each custom block as one note block state, an instrument, note and powered flag, and
 * decodes a placed block by looking that triple up in the block catalog. Anything that is not a
 * note block, or whose state matches no definition, decodes to empty.
 */
package jp.lordavik.architectspalette.block;

import java.util.Optional;

import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.model.CustomBlockDefinition;

import org.bukkit.Bukkit;
import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.NoteBlock;

public final class CustomBlockStates {
    private final BlockCatalog catalog;

    public CustomBlockStates(BlockCatalog catalog) {
        this.catalog = catalog;
    }

    public void place(Block block, CustomBlockDefinition definition) {
        // Physics is off so neighbouring blocks are not updated by the placement.
        block.setBlockData(createData(definition), false);
    }

    public BlockData createData(CustomBlockDefinition definition) {
        NoteBlock block = (NoteBlock) Bukkit.createBlockData(Material.NOTE_BLOCK);
        block.setInstrument(definition.stateInstrument());
        // Bukkit's Note accepts ids 0 to 24 and throws for any other value.
        block.setNote(new Note(definition.note()));
        block.setPowered(definition.powered());
        return block;
    }

    public Optional<CustomBlockDefinition> definitionOf(Block block) {
        return definitionOf(block.getBlockData());
    }

    public Optional<CustomBlockDefinition> definitionOf(BlockData data) {
        // Only note blocks can carry a definition; any other block data yields empty.
        if (data instanceof NoteBlock block) {
            return catalog.find(block.getInstrument(), block.getNote().getId(), block.isPowered());
        }
        return Optional.empty();
    }

    public boolean isReservedInstrument(Instrument instrument) {
        // An instrument counts as reserved when any catalog entry uses it.
        return catalog.usesInstrument(instrument);
    }

    /**
     * ノートブロックの状態を固定の既定値へ戻す。
     */
    public void normalizeVanilla(Block block) {
        if (!(block.getBlockData() instanceof NoteBlock noteBlock)) return;
        noteBlock.setInstrument(Instrument.TRUMPET_WEATHERED);
        noteBlock.setNote(new Note(24));
        noteBlock.setPowered(false);
        // Written back without physics, matching place.
        block.setBlockData(noteBlock, false);
    }
}
