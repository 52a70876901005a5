// Stand-in for Paper's API.
package io.papermc.paper.entity;

/** A flag that changes how a teleport treats the entity. */
public interface TeleportFlag {
  /** Flags on the entity's own state. */
  enum EntityState implements TeleportFlag {
    /** The entity keeps its passengers; without it, one that carries passengers is not moved. */
    RETAIN_PASSENGERS
  }
}
