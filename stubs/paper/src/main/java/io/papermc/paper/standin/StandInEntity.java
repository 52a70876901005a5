// Stand-in for the Paper server.
package io.papermc.paper.standin;

import io.papermc.paper.entity.TeleportFlag;
import java.util.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.*;

/** An entity: position, persistent data, passengers, tags, flags. Nested classes are the non-living kinds. */
public class StandInEntity extends StandInSender implements Entity {
  private final UUID uuid;
  private final EntityType type;
  StandInWorld world;
  private Location location;
  private final StandInPdc pdc = new StandInPdc();
  private final List<StandInEntity> passengers = new ArrayList<>();
  private StandInEntity vehicle;
  private final Set<String> tags = new LinkedHashSet<>();
  private Component customName;
  private boolean customNameVisible;
  private boolean silent;
  private boolean glowing;
  private boolean invulnerable;
  private boolean gravity = true;
  private boolean persistent = true;
  private boolean invisible;
  private Vector velocity = new Vector();
  private int fireTicks;
  private int freezeTicks;
  boolean spawned;
  boolean removed;

  StandInEntity(StandInServer server, EntityType type, Location location, UUID uuid) {
    super(server);
    this.type = type;
    this.location = location.clone();
    this.uuid = uuid;
    this.world = (StandInWorld) location.getWorld();
  }

  /** A new, not yet spawned entity of the type's class. */
  static StandInEntity create(StandInServer server, EntityType type, Location at) {
    Class<? extends Entity> kind = type.getEntityClass();
    UUID id = UUID.randomUUID();
    if (kind == Mob.class) return new StandInMob(server, type, at);
    if (kind == LivingEntity.class) return new StandInLiving(server, type, at, id);
    if (kind == ItemDisplay.class) return new DisplayImpl(server, type, at);
    if (kind == Item.class) return new ItemImpl(server, type, at);
    if (kind == ExperienceOrb.class) return new OrbImpl(server, type, at);
    if (kind == Arrow.class) return new ArrowImpl(server, type, at);
    if (kind == Trident.class) return new TridentImpl(server, type, at);
    if (kind == Snowball.class) return new SnowballImpl(server, type, at);
    // Any type whose class is not matched above becomes a plain entity that implements only
    // Entity, so casting it to its type's interface fails, unlike Paper, which gives every type
    // its own class.
    return new StandInEntity(server, type, at, id);
  }

  void spawnIn(StandInWorld target) {
    world = target;
    location.setWorld(target);
    target.add(this);
    spawned = true;
  }

  /** The live position (not a copy). */
  Location location() { return location; }

  /** Puts the entity (and its passengers) at the location, moving worlds when needed. */
  void moveTo(Location to) {
    StandInWorld target = to.getWorld() == null ? world : (StandInWorld) to.getWorld();
    Location next = to.clone();
    next.setWorld(target);
    if (target != world && spawned) world.remove(this);
    location = next;
    if (spawned) {
      world = target;
      target.add(this);
    }
    for (StandInEntity passenger : passengers) passenger.moveTo(to);
  }

  @Override public Location getLocation() { return location.clone(); }
  @Override public double getX() { return location.getX(); }
  @Override public double getY() { return location.getY(); }
  @Override public double getZ() { return location.getZ(); }
  @Override public World getWorld() { return world; }
  @Override public Chunk getChunk() { return world.getChunkAt(location); }
  @Override public UUID getUniqueId() { return uuid; }
  @Override public EntityType getType() { return type; }
  @Override public boolean teleport(Location location) { return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN); }

  @Override public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) { return teleport(to, cause, false); }

  @Override public boolean teleport(Location to, TeleportFlag... flags) {
    return teleport(to, PlayerTeleportEvent.TeleportCause.PLUGIN, List.of(flags).contains(TeleportFlag.EntityState.RETAIN_PASSENGERS));
  }

  /** Whether a teleport is refused: a removed entity, or one carrying passengers unless it keeps them within its world. */
  boolean refusesTeleport(Location to, boolean retainPassengers) {
    return removed || !passengers.isEmpty() && (!retainPassengers || to.getWorld() != null && to.getWorld() != world);
  }

  /** Leaves any vehicle; passengers come along only with RETAIN_PASSENGERS, as on Paper 1.21 before its teleport rework. */
  boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause, boolean retainPassengers) {
    if (refusesTeleport(to, retainPassengers)) return false;
    if (vehicle != null) vehicle.removePassenger(this);
    moveTo(to);
    return true;
  }

  /**
   * Velocity is only stored: nothing here ticks, so it never moves the entity, whereas the server
   * applies it to the position each tick.
   */
  @Override public Vector getVelocity() { return velocity.clone(); }
  @Override public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

  @Override public void remove() {
    if (removed) return;
    removed = true;
    if (vehicle != null) vehicle.passengers.remove(this);
    vehicle = null;
    for (StandInEntity passenger : passengers) passenger.vehicle = null;
    passengers.clear();
    if (spawned) world.remove(this);
  }

  @Override public boolean isValid() { return spawned && !isDead() && world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4); }
  @Override public boolean isDead() { return removed; }
  @Override public List<Entity> getPassengers() { return List.copyOf(passengers); }

  @Override public boolean addPassenger(Entity passenger) {
    if (passenger == this) throw new IllegalArgumentException("Entity cannot ride itself.");
    StandInEntity rider = (StandInEntity) passenger;
    if (rider.vehicle == this) return false;
    if (rider.vehicle != null) rider.vehicle.removePassenger(rider);
    rider.vehicle = this;
    passengers.add(rider);
    // The rider is put at the vehicle's exact position with no seat offset, whereas the server
    // places riders at the vehicle's passenger point.
    rider.moveTo(location);
    return true;
  }

  @Override public boolean removePassenger(Entity passenger) {
    StandInEntity rider = (StandInEntity) passenger;
    if (!passengers.remove(rider)) return false;
    rider.vehicle = null;
    return true;
  }

  @Override public Entity getVehicle() { return vehicle; }
  @Override public Set<String> getScoreboardTags() { return tags; }
  @Override public boolean addScoreboardTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
  @Override public boolean removeScoreboardTag(String tag) { return tags.remove(tag); }
  @Override public int getFireTicks() { return fireTicks; }
  /**
   * Fire ticks are only stored; nothing here ticks, so they never count down or burn the entity,
   * unlike on the server.
   */
  @Override public void setFireTicks(int ticks) { fireTicks = ticks; }
  @Override public int getFreezeTicks() { return freezeTicks; }

  @Override public void setFreezeTicks(int ticks) {
    if (ticks < 0) throw new IllegalArgumentException("Ticks (" + ticks + ") cannot be less than 0");
    freezeTicks = ticks;
  }

  @Override public int getMaxFreezeTicks() { return 140; }
  @Override public boolean isSilent() { return silent; }
  @Override public void setSilent(boolean flag) { silent = flag; }
  @Override public boolean isGlowing() { return glowing; }
  @Override public void setGlowing(boolean flag) { glowing = flag; }
  @Override public boolean isInvulnerable() { return invulnerable; }
  @Override public void setInvulnerable(boolean flag) { invulnerable = flag; }
  @Override public boolean hasGravity() { return gravity; }
  @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
  @Override public boolean isPersistent() { return persistent; }
  @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }
  @Override public boolean isInvisible() { return invisible; }
  @Override public void setInvisible(boolean invisible) { this.invisible = invisible; }
  @Override public Component customName() { return customName; }
  @Override public void customName(Component customName) { this.customName = customName; }
  @Override public boolean isCustomNameVisible() { return customNameVisible; }
  @Override public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }
  @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

  /** The custom name as plain text, else the type's name ("Cave Spider"). */
  @Override public String getName() {
    if (customName != null) return PlainTextComponentSerializer.plainText().serialize(customName);
    StringBuilder name = new StringBuilder();
    for (String word : type.name().split("_")) {
      if (!name.isEmpty()) name.append(' ');
      name.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
    }
    return name.toString();
  }

  @Override public String toString() {
    return getClass().getSimpleName() + "{" + type + " " + getName() + " " + uuid + "}";
  }

  /** An item display. */
  static final class DisplayImpl extends StandInEntity implements ItemDisplay {
    private ItemStack item = new ItemStack(org.bukkit.Material.AIR);
    private ItemDisplayTransform transform = ItemDisplayTransform.FIXED;
    private Transformation transformation = new Transformation(new Vector3f(), new AxisAngle4f(), new Vector3f(1, 1, 1), new AxisAngle4f());
    private int interpolationDuration;
    private int teleportDuration;
    private float viewRange = 1.0F;
    private float shadowRadius;
    private float shadowStrength = 1.0F;
    private Display.Billboard billboard = Display.Billboard.FIXED;

    DisplayImpl(StandInServer server, EntityType type, Location at) { super(server, type, at, UUID.randomUUID()); }
    @Override public ItemStack getItemStack() { return item.clone(); }
    @Override public void setItemStack(ItemStack item) { this.item = item == null ? new ItemStack(org.bukkit.Material.AIR) : item.clone(); }
    @Override public ItemDisplayTransform getItemDisplayTransform() { return transform; }
    @Override public void setItemDisplayTransform(ItemDisplayTransform display) { transform = display; }
    @Override public Transformation getTransformation() { return transformation; }
    @Override public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    @Override public int getInterpolationDuration() { return interpolationDuration; }
    @Override public void setInterpolationDuration(int duration) { interpolationDuration = duration; }
    @Override public int getTeleportDuration() { return teleportDuration; }

    @Override public void setTeleportDuration(int duration) {
      if (duration < 0 || duration > 59) throw new IllegalArgumentException("duration must be between 0-59");
      teleportDuration = duration;
    }

    @Override public float getViewRange() { return viewRange; }
    @Override public void setViewRange(float range) { viewRange = range; }
    @Override public float getShadowRadius() { return shadowRadius; }
    @Override public void setShadowRadius(float radius) { shadowRadius = radius; }
    @Override public float getShadowStrength() { return shadowStrength; }
    @Override public void setShadowStrength(float strength) { shadowStrength = strength; }
    @Override public Billboard getBillboard() { return billboard; }
    @Override public void setBillboard(Billboard billboard) { this.billboard = billboard; }
  }

  /** A dropped item. */
  static final class ItemImpl extends StandInEntity implements Item {
    private ItemStack stack = new ItemStack(org.bukkit.Material.AIR);
    ItemImpl(StandInServer server, EntityType type, Location at) { super(server, type, at, UUID.randomUUID()); }
    @Override public ItemStack getItemStack() { return stack.clone(); }
    @Override public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }
  }

  /** An experience orb. */
  static final class OrbImpl extends StandInEntity implements ExperienceOrb {
    private int experience;

    OrbImpl(StandInServer server, EntityType type, Location at) { super(server, type, at, UUID.randomUUID()); }
    @Override public int getExperience() { return experience; }
    @Override public void setExperience(int value) { experience = value; }
  }

  /** A projectile with a shooter. */
  abstract static class ProjectileImpl extends StandInEntity implements org.bukkit.entity.Projectile {
    private ProjectileSource shooter;
    private ItemStack item;

    ProjectileImpl(StandInServer server, EntityType type, Location at, ItemStack item) {
      super(server, type, at, UUID.randomUUID());
      this.item = item;
    }

    @Override public ProjectileSource getShooter() { return shooter; }
    @Override public void setShooter(ProjectileSource source) { shooter = source; }
    public ItemStack getItemStack() { return item.clone(); }
    public void setItemStack(ItemStack stack) { item = stack.clone(); }
  }

  /** A shot arrow. */
  static final class ArrowImpl extends ProjectileImpl implements Arrow {
    ArrowImpl(StandInServer server, EntityType type, Location at) { super(server, type, at, new ItemStack(org.bukkit.Material.ARROW)); }
  }

  /** A thrown trident. */
  static final class TridentImpl extends ProjectileImpl implements Trident {
    TridentImpl(StandInServer server, EntityType type, Location at) { super(server, type, at, new ItemStack(org.bukkit.Material.TRIDENT)); }
  }

  /** A thrown snowball. */
  static final class SnowballImpl extends ProjectileImpl implements Snowball {
    SnowballImpl(StandInServer server, EntityType type, Location at) { super(server, type, at, new ItemStack(org.bukkit.Material.SNOWBALL)); }
  }
}
