// Stand-in for Paper's API.
package io.papermc.paper.datacomponent.item;

import io.papermc.paper.standin.StandInEquippable;
import net.kyori.adventure.key.Key;
import org.bukkit.inventory.EquipmentSlot;

/** How an item is worn: slot, armour asset and flags. */
public interface Equippable {
  static Builder equippable(EquipmentSlot slot) { return new StandInEquippable.Builder(slot); }
  EquipmentSlot slot();
  Key assetId();
  boolean dispensable();
  boolean swappable();
  boolean damageOnHurt();

  /** Builds an equippable; dispensable, swappable and damageOnHurt start true. */
  interface Builder extends io.papermc.paper.datacomponent.DataComponentBuilder<Equippable> {
    Builder assetId(Key assetId);
    Builder dispensable(boolean dispensable);
    Builder swappable(boolean swappable);
    Builder damageOnHurt(boolean damageOnHurt);
  }
}
