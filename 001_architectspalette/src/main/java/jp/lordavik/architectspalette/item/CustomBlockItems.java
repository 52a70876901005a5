/*
 * Produces note block items that stand for custom building blocks from BlockCatalog and maps such
 * items back to their definitions. create tags each item with the block id in its persistent data
 * and sets the item model architects_palette:<id>. definitionOf reads the tag first. When the tag
 * is absent, it falls back to the item model's key, accepting either the plugin's own namespace or
 * architects_palette.
 */
package jp.lordavik.architectspalette.item;

import java.util.List;
import java.util.Optional;

import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.model.CustomBlockDefinition;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Custom block item factory backed by unique model keys and an item PDC tag.
 */
public final class CustomBlockItems {

    private static final String NAMESPACE = "architects_palette";

    private final JavaPlugin plugin;
    private final BlockCatalog catalog;
    private final NamespacedKey blockIdKey;

    public CustomBlockItems(JavaPlugin plugin, BlockCatalog catalog) {
        this.plugin = plugin;
        this.catalog = catalog;
        this.blockIdKey = new NamespacedKey(plugin, "custom_block_id");
    }

    public ItemStack create(CustomBlockDefinition definition) {
        return create(definition, 1);
    }

    public ItemStack create(CustomBlockDefinition definition, int amount) {
        // Every custom block item uses a NOTE_BLOCK base. Amount is clamped to 1..64, so 0 gives 1
        // and 100 gives 64; no max stack size is set here.
        ItemStack item = new ItemStack(Material.NOTE_BLOCK, Math.clamp(amount, 1, 64));
        ItemMeta meta = item.getItemMeta();
        // The name colour comes from the theme's first palette entry, with a fallback in
        // themeColor.
        TextColor color = themeColor(definition);
        meta.itemName(Component.text(definition.nameJa(), color)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
                Component.text(definition.theme().nameJa(), NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("建築用カスタムブロック", NamedTextColor.DARK_GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("独立ID: " + definition.logicalId(), NamedTextColor.DARK_GRAY)
                        .decoration(TextDecoration.ITALIC, false)
        ));
        meta.setItemModel(new NamespacedKey(NAMESPACE, definition.id()));
        meta.getPersistentDataContainer()
                .set(blockIdKey, PersistentDataType.STRING, definition.id());
        item.setItemMeta(meta);
        return item;
    }

    public Optional<CustomBlockDefinition> definitionOf(ItemStack item) {
        // Only NOTE_BLOCK stacks are considered, so a tagged item of any other material is
        // rejected.
        if (item == null || item.getType() != Material.NOTE_BLOCK || !item.hasItemMeta()) {
            return Optional.empty();
        }
        ItemMeta meta = item.getItemMeta();
        String id = meta.getPersistentDataContainer()
                .get(blockIdKey, PersistentDataType.STRING);
        // A present tag decides the result: its id goes straight to the catalog and the model is
        // not consulted, even when the catalog has no entry for that id.
        if (id != null) {
            return catalog.find(id);
        }
        if (meta.hasItemModel()) {
            NamespacedKey model = meta.getItemModel();
            // The fallback accepts models in the plugin's lowercased-name namespace as well as the
            // fixed one. Both resolve by the model key alone, so for a model architects_palette:X
            // the catalog is asked for X.
            if (model != null && model.getNamespace().equals(plugin.getName().toLowerCase())) {
                return catalog.find(model.getKey());
            }
            if (model != null && model.getNamespace().equals(NAMESPACE)) {
                return catalog.find(model.getKey());
            }
        }
        return Optional.empty();
    }

    private static TextColor themeColor(CustomBlockDefinition definition) {
        // An empty palette skips parsing; fromHexString returns null for text that is not a valid
        // hex colour, and both cases fall back to gold.
        if (!definition.theme().palette().isEmpty()) {
            TextColor color = TextColor.fromHexString(definition.theme().palette().getFirst());
            if (color != null) {
                return color;
            }
        }
        return NamedTextColor.GOLD;
    }
}
