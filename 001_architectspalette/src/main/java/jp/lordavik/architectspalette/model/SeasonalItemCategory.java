/*
 * Kinds of seasonal item, each with a Japanese label, the slot where it is worn or held, and the
 * slot group in which its attribute modifiers apply. The four armour kinds map to head, chest,
 * legs and feet. Weapons, materials and cores all use the hand and the main-hand group, so their
 * attributes apply only while held in the main hand.
 */
package jp.lordavik.architectspalette.model;

import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.EquipmentSlotGroup;

/**
 * 独立季節アイテムの種別。防具は装備部位、それ以外はメインハンドで属性が効く。
 */
public enum SeasonalItemCategory {
    HELMET("頭防具", EquipmentSlot.HEAD, EquipmentSlotGroup.HEAD),
    CHESTPLATE("胴防具", EquipmentSlot.CHEST, EquipmentSlotGroup.CHEST),
    LEGGINGS("脚防具", EquipmentSlot.LEGS, EquipmentSlotGroup.LEGS),
    BOOTS("足防具", EquipmentSlot.FEET, EquipmentSlotGroup.FEET),
    MELEE_WEAPON("近接武器", EquipmentSlot.HAND, EquipmentSlotGroup.MAINHAND),
    RANGED_WEAPON("射撃武器", EquipmentSlot.HAND, EquipmentSlotGroup.MAINHAND),
    MATERIAL("鉱石素材", EquipmentSlot.HAND, EquipmentSlotGroup.MAINHAND),
    CORE("季節核", EquipmentSlot.HAND, EquipmentSlotGroup.MAINHAND);

    private final String nameJa;
    private final EquipmentSlot equipmentSlot;
    private final EquipmentSlotGroup attributeSlotGroup;

    SeasonalItemCategory(String nameJa, EquipmentSlot equipmentSlot, EquipmentSlotGroup attributeSlotGroup) {
        this.nameJa = nameJa;
        this.equipmentSlot = equipmentSlot;
        this.attributeSlotGroup = attributeSlotGroup;
    }

    public String nameJa() {
        return nameJa;
    }

    /**
     * True for exactly the four constants with body slots; every other kind uses HAND.
     */
    public boolean isArmor() {
        return this == HELMET || this == CHESTPLATE || this == LEGGINGS || this == BOOTS;
    }

    public EquipmentSlot equipmentSlot() {
        return equipmentSlot;
    }

    public EquipmentSlotGroup attributeSlotGroup() {
        return attributeSlotGroup;
    }
}
