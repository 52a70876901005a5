// Stand-in for Paper's API.
package org.bukkit.event;

/** Something that happened, passed to listeners. */
public abstract class Event {
  private final boolean async;

  protected Event() { this(false); }
  protected Event(boolean isAsync) { this.async = isAsync; }
  public abstract HandlerList getHandlers();
  public String getEventName() { return getClass().getSimpleName(); }
  public final boolean isAsynchronous() { return async; }

  /** Whether an action goes ahead. */
  public enum Result {
    DENY, DEFAULT, ALLOW
  }
}
