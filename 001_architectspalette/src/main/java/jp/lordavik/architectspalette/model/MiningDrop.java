package jp.lordavik.architectspalette.model;

/**
 * 採掘専用ブロックのドロップ。preferredToolIdは季節アイテムID、またはバニラのMaterial名。
 */
public record MiningDrop(
        String blockId,
        String itemId,
        String preferredToolId,
        int minimum,
        int maximum,
        int experience
) {
}
