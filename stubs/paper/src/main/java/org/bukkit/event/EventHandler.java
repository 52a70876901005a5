// Stand-in for Paper's API.
package org.bukkit.event;

import java.lang.annotation.*;

/** Marks a listener method taking one event. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
  EventPriority priority() default EventPriority.NORMAL;

  boolean ignoreCancelled() default false;
}
