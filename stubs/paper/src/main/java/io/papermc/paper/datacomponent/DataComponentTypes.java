// Stand-in for Paper's API.
package io.papermc.paper.datacomponent;

import io.papermc.paper.datacomponent.item.Equippable;
import io.papermc.paper.standin.StandInKeyed;

/** The data component kinds. */
public final class DataComponentTypes {
  public static final DataComponentType.Valued<Equippable> EQUIPPABLE = StandInKeyed.valued("equippable");

  private DataComponentTypes() {
  }
}
