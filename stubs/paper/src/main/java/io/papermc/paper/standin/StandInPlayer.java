// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.nio.charset.StandardCharsets;
import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.*;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.*;

/** A player: name, game mode, inventory, open menu, recipes, resource pack requests. */
public final class StandInPlayer extends StandInLiving implements Player {
  private final String name;
  boolean online;
  private GameMode gameMode = GameMode.SURVIVAL;
  private StandInInventory.View openView;
  private final Set<NamespacedKey> discovered = new LinkedHashSet<>();
  private ResourcePack resourcePack;

  /** A resource pack the server asked the client to apply. */
  public record ResourcePack(UUID id, String url, byte[] hash, Component prompt, boolean force) {
  }

  StandInPlayer(StandInServer server, String name, Location at) {
    super(server, EntityType.PLAYER, at, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    this.name = name;
  }

  @Override double baseValue(Attribute attribute) {
    if (attribute == Attribute.MOVEMENT_SPEED) return 0.1;
    if (attribute == Attribute.ATTACK_DAMAGE) return 1.0;
    return super.baseValue(attribute);
  }

  @Override public String getName() { return name; }
  @Override public boolean isOnline() { return online; }
  @Override public boolean isValid() { return online && !isDead(); }

  /** Fires PlayerTeleportEvent (a cancelled one keeps the player); refused as an entity's teleport is. */
  @Override boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause, boolean retainPassengers) {
    if (refusesTeleport(to, retainPassengers)) return false;
    PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
    server.getPluginManager().callEvent(event);
    if (event.isCancelled() || event.getTo() == null) return false;
    if (getVehicle() != null) getVehicle().removePassenger(this);
    moveTo(event.getTo());
    return true;
  }

  @Override public PlayerInventory getInventory() { return equipment; }
  @Override public GameMode getGameMode() { return gameMode; }
  @Override public void setGameMode(GameMode mode) { gameMode = mode; }

  /**
   * Unlike Paper, opening a menu here fires no InventoryOpenEvent, so a listener cannot cancel it,
   * and the menu it replaces closes without an InventoryCloseEvent.
   */
  @Override public InventoryView openInventory(Inventory inventory) {
    closeInventory();
    openView = new StandInInventory.View((StandInInventory) inventory, equipment, this);
    ((StandInInventory) inventory).viewers.add(this);
    return openView;
  }

  /** The open menu, or the player's own crafting view when none is open. */
  @Override public InventoryView getOpenInventory() {
    if (openView != null) return openView;
    // On Paper the player's own crafting grid keeps its items, but here each call builds a new,
    // empty crafting inventory, so items put into it are lost.
    return new StandInInventory.View(new StandInInventory(this, InventoryType.CRAFTING, 5, Component.text("Crafting")), equipment, this);
  }

  /**
   * Paper fires InventoryCloseEvent when a menu is closed; this stub only detaches the viewer.
   */
  @Override public void closeInventory() {
    if (openView == null) return;
    openView.getTopInventory().getViewers().remove(this);
    openView = null;
  }

  /** Adds the keys of registered recipes; returns how many were new. */
  @Override public int discoverRecipes(Collection<NamespacedKey> recipes) {
    int count = 0;
    for (NamespacedKey key : recipes) {
      if (server.getRecipe(key) != null && discovered.add(key)) count++;
    }
    return count;
  }

  @Override public boolean hasDiscoveredRecipe(NamespacedKey recipe) { return discovered.contains(recipe); }
  @Override public Set<NamespacedKey> getDiscoveredRecipes() { return Set.copyOf(discovered); }

  @Override public void setResourcePack(UUID id, String url, byte[] hash, Component prompt, boolean force) {
    resourcePack = new ResourcePack(id, url, hash == null ? null : hash.clone(), prompt, force);
  }

  /** The last resource pack request, or null. */
  public ResourcePack resourcePack() { return resourcePack; }

  @Override public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
  }

  @Override public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
      double offsetZ, double extra, T data) {
    // The offsets and extra are ignored here and only a line is recorded, whereas Paper sends them
    // to the client.
    server.particle(name, particle, location, count, data);
  }

  @Override public void playSound(Location location, Sound sound, float volume, float pitch) {
    // The location, volume and pitch are ignored here and only a line is recorded, unlike Paper,
    // which plays the sound to the client.
    server.effect("sound " + sound.getKey().asString() + " for " + name);
  }
}
