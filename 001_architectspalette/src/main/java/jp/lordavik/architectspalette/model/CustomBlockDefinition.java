/*
 * Data for one catalog block, either a base block or a building part made from another block,
 * together with the note block state that represents it in the world.
 */
package jp.lordavik.architectspalette.model;

import org.bukkit.Instrument;
import org.bukkit.Material;

/**
 * 建築ブロック1種。基本ブロックはsourceIdとpartTypeがnull、建築パーツは元ブロックIDと種別を持つ。
 * 状態はnote blockの (stateInstrument, note, powered)。
 */
public record CustomBlockDefinition(
        String id,
        String nameJa,
        String texturePattern,
        Material accentMaterial,
        int note,
        int outputAmount,
        BlockTheme theme,
        Instrument stateInstrument,
        boolean powered,
        String sourceId,
        String partType
) {
    /** 基本ブロック: テーマの音色・非通電・元ブロックなし。 */
    public CustomBlockDefinition(
            String id,
            String nameJa,
            String texturePattern,
            Material accentMaterial,
            int note,
            int outputAmount,
            BlockTheme theme) {
        // Base blocks take their theme's instrument, are unpowered and have no source or part
        // type, so isBuildingPart is false for them.
        this(id, nameJa, texturePattern, accentMaterial, note, outputAmount, theme,
                theme.instrument(), false, null, null);
    }

    public boolean isBuildingPart() {
        // Only partType decides here; sourceId is not consulted.
        return partType != null;
    }

    public String recipeId() {
        // Built as craft_ plus the id, e.g. craft_ivory_limestone_bricks.
        return "craft_" + id;
    }

    public String logicalId() {
        return "architects_palette:" + id;
    }
}
