// Stand-in for Paper's API.
package io.papermc.paper.datacomponent;

import org.bukkit.Keyed;

/** A kind of item data component. */
public interface DataComponentType extends Keyed {
  /** A component that carries a value of type T. */
  interface Valued<T> extends DataComponentType {
  }

  /** A component that is only present or absent. */
  interface NonValued extends DataComponentType {
  }
}
