// Stand-in for the Paper server.
package io.papermc.paper.standin;

import io.papermc.paper.datacomponent.item.Equippable;
import net.kyori.adventure.key.Key;
import org.bukkit.inventory.EquipmentSlot;

/** The equippable data component. */
public record StandInEquippable(EquipmentSlot slot, Key assetId, boolean dispensable, boolean swappable,
    boolean damageOnHurt) implements Equippable {
  /** Builder of {@link StandInEquippable}. */
  public static final class Builder implements Equippable.Builder {
    /**
     * Only the slot, asset id and three flags are kept; Paper's equippable component also has an
     * equip sound and a camera overlay.
     */
    private final EquipmentSlot slot;
    private Key assetId;
    private boolean dispensable = true, swappable = true, damageOnHurt = true;

    public Builder(EquipmentSlot slot) { this.slot = slot; }
    @Override public Builder assetId(Key assetId) { this.assetId = assetId; return this; }
    @Override public Builder dispensable(boolean dispensable) { this.dispensable = dispensable; return this; }
    @Override public Builder swappable(boolean swappable) { this.swappable = swappable; return this; }
    @Override public Builder damageOnHurt(boolean damageOnHurt) { this.damageOnHurt = damageOnHurt; return this; }
    @Override public Equippable build() { return new StandInEquippable(slot, assetId, dispensable, swappable, damageOnHurt); }
  }
}
