/*
 * Builds seasonal weapons, tools and armor from SeasonalItemDefinition entries and resolves such
 * items back through SeasonalItemCatalog. create puts the name, lore, item model, stack size,
 * glint and attribute modifiers into the item meta and stores the definition id in persistent
 * data. For armor it then replaces the stack's equippable component so the season's armor asset is
 * worn. definitionOf reads the tag first and falls back to an architects_palette item model, and
 * is builds on that lookup. seasonColor is static and also colours the creature factory's items.
 */
package jp.lordavik.architectspalette.item;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.Equippable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import jp.lordavik.architectspalette.catalog.SeasonalItemCatalog;
import jp.lordavik.architectspalette.dimension.RealmSeason;
import jp.lordavik.architectspalette.model.SeasonalItemDefinition;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Factory and identity service for seasonal vanilla items and armor.
 */
public final class SeasonalItems {

    private static final String NAMESPACE = "architects_palette";

    private final SeasonalItemCatalog catalog;
    private final NamespacedKey itemIdKey;

    public SeasonalItems(JavaPlugin plugin, SeasonalItemCatalog catalog) {
        this.catalog = catalog;
        this.itemIdKey = new NamespacedKey(plugin, "seasonal_item_id");
    }

    public ItemStack create(SeasonalItemDefinition definition) {
        return create(definition, 1);
    }

    public ItemStack create(SeasonalItemDefinition definition, int amount) {
        // Amount is clamped to 1..stackSize, so with stackSize 1 every request yields one item;
        // Math.clamp throws when the lower bound exceeds the upper, so stackSize must be at least
        // 1.
        int clampedAmount = Math.clamp(amount, 1, definition.stackSize());
        ItemStack item = new ItemStack(definition.baseMaterial(), clampedAmount);
        ItemMeta meta = item.getItemMeta();

        TextColor color = seasonColor(definition.season());
        meta.itemName(Component.text(definition.nameJa(), color)
                .decoration(TextDecoration.ITALIC, false));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(definition.season().nameJa() + " / "
                        + definition.category().nameJa(), NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text(definition.nameEn(), NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false));
        // The defence line appears only for positive protection, so items with protection 0 omit
        // it.
        if (definition.protection() > 0) {
            lore.add(Component.text("防御値: " + definition.protection(), NamedTextColor.BLUE)
                    .decoration(TextDecoration.ITALIC, false));
        }
        // Only ids with fixed ability text add a line here, placed between the defence line and
        // the logical id.
        abilityLore(definition.id()).ifPresent(text -> lore.add(
                Component.text(text, NamedTextColor.AQUA)
                        .decoration(TextDecoration.ITALIC, false)));
        lore.add(Component.text("独立ID: " + definition.logicalId(), NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);

        meta.setItemModel(new NamespacedKey(NAMESPACE, definition.id()));

        meta.setMaxStackSize(definition.stackSize());
        if (definition.glint()) {
            meta.setEnchantmentGlintOverride(true);
        }

        // Each attribute gets a flat ADD_NUMBER modifier in the category's slot group. Its key
        // joins the item id and the attribute key with dots replaced by underscores, so attribute
        // a.b on item X gets architects_palette:X/a_b and distinct attributes on one item never
        // share a key.
        for (Map.Entry<Attribute, Double> entry : definition.attributes().entrySet()) {
            Attribute attribute = entry.getKey();
            String attributeKey = attribute.getKey().getKey().replace('.', '_');
            AttributeModifier modifier = new AttributeModifier(
                    new NamespacedKey(NAMESPACE, definition.id() + "/" + attributeKey),
                    entry.getValue(),
                    AttributeModifier.Operation.ADD_NUMBER,
                    definition.category().attributeSlotGroup());
            meta.addAttributeModifier(attribute, modifier);
        }

        meta.getPersistentDataContainer()
                .set(itemIdKey, PersistentDataType.STRING, definition.id());
        item.setItemMeta(meta);

        // This step works on the stack after its meta is applied, using the data component API.
        // damageOnHurt, dispensable and swappable are copied from any existing equippable
        // component; when there is none, the builder's defaults apply. The asset id is the season
        // key followed by _armor.
        if (definition.category().isArmor()) {
            Equippable current = item.getData(DataComponentTypes.EQUIPPABLE);
            Equippable.Builder builder = Equippable.equippable(definition.category().equipmentSlot())
                    .assetId(new NamespacedKey(NAMESPACE, definition.season().key() + "_armor"));
            if (current != null) {
                builder.damageOnHurt(current.damageOnHurt());
                builder.dispensable(current.dispensable());
                builder.swappable(current.swappable());
            }
            item.setData(DataComponentTypes.EQUIPPABLE, builder.build());
        }
        return item;
    }

    public Optional<SeasonalItemDefinition> definitionOf(ItemStack item) {
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) {
            return Optional.empty();
        }
        ItemMeta meta = item.getItemMeta();
        String id = meta.getPersistentDataContainer()
                .get(itemIdKey, PersistentDataType.STRING);
        // A tag is resolved as is; the model fallback applies only to untagged items, and only for
        // the architects_palette namespace.
        if (id != null) {
            return catalog.find(id);
        }
        if (meta.hasItemModel()) {
            NamespacedKey model = meta.getItemModel();
            if (model != null && model.getNamespace().equals(NAMESPACE)) {
                return catalog.find(model.getKey());
            }
        }
        return Optional.empty();
    }

    public boolean is(ItemStack item, String id) {
        // The comparison is exact and case-sensitive, and untagged or unknown items give false.
        return definitionOf(item).map(definition -> definition.id().equals(id)).orElse(false);
    }

    public static TextColor seasonColor(RealmSeason season) {
        // The switch has no default, so every RealmSeason constant needs a case here; each season
        // maps to one fixed RGB colour.
        return switch (season) {
            case SPRING -> TextColor.color(0xF38FB2);
            case SUMMER -> TextColor.color(0xF5C451);
            case AUTUMN -> TextColor.color(0xD77A34);
            case WINTER -> TextColor.color(0x72D7F5);
        };
    }

    private static Optional<String> abilityLore(String id) {
        // Lowercasing with Locale.ROOT makes the match independent of the id's case and of the
        // server locale. Only eight ids have text; any other id yields empty and adds no lore
        // line.
        String text = switch (id.toLowerCase(Locale.ROOT)) {
            case "vernal_sabre" -> "固有能力: 攻撃時に生命力を回復";
            case "solar_greatsword" -> "固有能力: 命中した敵を陽炎で燃焼";
            case "harvest_scythe" -> "固有能力: 与えたダメージの一部を吸収";
            case "aurora_blade" -> "固有能力: 敵を凍結・鈍化";
            case "petal_bow" -> "射撃能力: 花嵐で弱体化";
            case "coral_trident" -> "射撃能力: 潮流で敵を吹き飛ばす";
            case "amber_longbow" -> "射撃能力: 琥珀火を付与";
            case "frost_spear" -> "射撃能力: 星霜で敵を凍結";
            default -> null;
        };
        return Optional.ofNullable(text);
    }
}
