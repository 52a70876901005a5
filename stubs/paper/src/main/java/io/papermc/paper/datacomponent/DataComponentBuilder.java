// Stand-in for Paper's API.
package io.papermc.paper.datacomponent;

/** Base of the component builders. */
public interface DataComponentBuilder<C> {
  C build();
}
