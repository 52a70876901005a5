/*
 * Creates and recognises the gate core, a single special item built on an echo shard.
 * createGateCore tags it with GATE_CORE_ID under the plugin-namespaced special_item_id key and
 * gives it the architects_palette:realm_gate_core model with a forced glint. isGateCore accepts an
 * echo shard that carries that tag or, failing the tag, has that exact item model.
 */
package jp.lordavik.architectspalette.item;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class RealmItems {

    /**
     * The same id serves as the data tag value, the model key and the lore text, so changing it
     * changes how existing items are recognised.
     */
    public static final String GATE_CORE_ID = "realm_gate_core";

    private static final String NAMESPACE = "architects_palette";

    private final NamespacedKey specialItemIdKey;

    public RealmItems(JavaPlugin plugin) {
        this.specialItemIdKey = new NamespacedKey(plugin, "special_item_id");
    }

    public ItemStack createGateCore() {
        return createGateCore(1);
    }

    public ItemStack createGateCore(int amount) {
        // Amount is clamped to 1..64, so 0 gives 1 and 100 gives 64; no max stack size is written
        // here.
        ItemStack item = new ItemStack(Material.ECHO_SHARD, Math.clamp(amount, 1, 64));
        ItemMeta meta = item.getItemMeta();
        meta.itemName(Component.text("建創界の門核", NamedTextColor.LIGHT_PURPLE)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
                Component.text("アルカリアへ至る専用ゲートの起動核", NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("発光要石を右クリックして使用", NamedTextColor.AQUA)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("独立ID: architects_palette:" + GATE_CORE_ID, NamedTextColor.DARK_GRAY)
                        .decoration(TextDecoration.ITALIC, false)
        ));
        meta.setItemModel(new NamespacedKey(NAMESPACE, GATE_CORE_ID));
        meta.setEnchantmentGlintOverride(true);
        meta.getPersistentDataContainer()
                .set(specialItemIdKey, PersistentDataType.STRING, GATE_CORE_ID);
        item.setItemMeta(meta);
        return item;
    }

    public boolean isGateCore(ItemStack item) {
        // Only echo shards qualify, so a tag or model copied onto another material is rejected.
        if (item == null || item.getType() != Material.ECHO_SHARD || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        String id = meta.getPersistentDataContainer()
                .get(specialItemIdKey, PersistentDataType.STRING);
        // The tag is checked first. An untagged shard still counts if its model is exactly
        // architects_palette:realm_gate_core, and a tag holding a different value also falls
        // through to that model check.
        if (GATE_CORE_ID.equals(id)) {
            return true;
        }
        if (!meta.hasItemModel()) {
            return false;
        }
        NamespacedKey model = meta.getItemModel();
        return model != null
                && model.getNamespace().equals(NAMESPACE)
                && model.getKey().equals(GATE_CORE_ID);
    }
}
