// Stand-in for Paper's API.
package org.bukkit.event.player;

import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/** A player's client reports on a resource pack. */
public class PlayerResourcePackStatusEvent extends PlayerEvent {
  private static final HandlerList HANDLERS = new HandlerList();
  private final UUID id;
  private final Status status;

  public PlayerResourcePackStatusEvent(Player who, UUID packId, Status resourcePackStatus) {
    super(who);
    this.id = packId;
    this.status = resourcePackStatus;
  }

  public UUID getID() { return id; }
  public Status getStatus() { return status; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }

  /** Pack states a client reports. */
  public enum Status {
    SUCCESSFULLY_LOADED, DECLINED, FAILED_DOWNLOAD, ACCEPTED, DOWNLOADED, INVALID_URL, FAILED_RELOAD, DISCARDED
  }
}
