/*
 * Immutable theme settings from blocks.yml; palette is copied into an unmodifiable list, so later
 * changes to the caller's list do not reach the record.
 */
package jp.lordavik.architectspalette.model;

import java.util.List;

import org.bukkit.Instrument;
import org.bukkit.Material;

/**
 * blocks.ymlのテーマ。instrumentはテーマの基本ブロックが使う音色。
 */
public record BlockTheme(
        String id,
        String nameJa,
        Instrument instrument,
        Material baseMaterial,
        String sound,
        List<String> palette
) {
    public BlockTheme {
        palette = List.copyOf(palette);
    }
}
