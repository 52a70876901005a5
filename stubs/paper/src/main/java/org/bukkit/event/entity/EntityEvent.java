// Stand-in for Paper's API.
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.Event;

/** An event about an entity. */
public abstract class EntityEvent extends Event {
  protected Entity entity;

  protected EntityEvent(Entity what) { this.entity = what; }
  public Entity getEntity() { return entity; }
  public EntityType getEntityType() { return entity.getType(); }
}
