/*
 * Gives seasonal gear its special effects. A repeating timer started by start() checks each online
 * player's four armor slots against fixed four-piece sets and refreshes short potion effects for
 * the first complete set found. Shots from certain bows and throws of certain tridents store the
 * source item id in the projectile's persistent data. On a hit, onDamage reads that stored id, or
 * the attacker's main-hand item for melee, and applies the matching effect to the living target.
 * close() cancels the timer, and start() calls close() first, so repeated starts do not stack
 * timers.
 */
package jp.lordavik.architectspalette.gameplay;

import java.util.Map;

import jp.lordavik.architectspalette.item.SeasonalItems;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public final class SeasonalEquipmentService implements Listener, AutoCloseable {
    /**
     * Each array lists ids in helmet, chestplate, leggings, boots order, matching the armor array
     * built in applyArmorSetEffects; Map.of has no fixed iteration order.
     */
    private static final Map<String, String[]> ARMOR_SETS = Map.of(
            "spring", new String[]{"vernal_circlet","vernal_guard","vernal_leggings","vernal_boots"},
            "summer", new String[]{"solstice_helm","solstice_chestplate","solstice_leggings","solstice_boots"},
            "autumn", new String[]{"harvest_helm","harvest_chestplate","harvest_leggings","harvest_boots"},
            "winter", new String[]{"aurora_helm","aurora_chestplate","aurora_leggings","aurora_boots"});
    /**
     * task is null whenever no refresh timer is running.
     */
    private final JavaPlugin plugin; private final SeasonalItems items; private final NamespacedKey projectileItemKey; private BukkitTask task;

    /**
     * The key is namespaced to the plugin, so the id stored on projectiles under it is kept apart
     * from other plugins' data.
     */
    public SeasonalEquipmentService(JavaPlugin plugin, SeasonalItems items) { this.plugin = plugin; this.items = items; this.projectileItemKey = new NamespacedKey(plugin, "seasonal_projectile_item_id"); }
    /**
     * The first run comes after 20 ticks, then one every 40 ticks; effects last 80 ticks, so each
     * refresh arrives before the last one wears off, even if one run is missed.
     */
    public void start() { close(); task = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> plugin.getServer().getOnlinePlayers().forEach(this::applyArmorSetEffects), 20L, 40L); }

    /**
     * MONITOR with ignoreCancelled means only shots that survived every other listener get tagged;
     * non-player shooters are skipped.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true) public void onShootBow(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player) || !(event.getProjectile() instanceof Projectile projectile)) return;
        items.definitionOf(event.getBow()).ifPresent(definition -> { if (definition.id().equals("petal_bow") || definition.id().equals("amber_longbow")) tagProjectile(projectile, definition.id()); });
    }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true) public void onLaunchProjectile(ProjectileLaunchEvent event) {
        // Thrown tridents have no bow event, so they are tagged at launch from the trident's own
        // item stack.
        if (!(event.getEntity() instanceof Trident trident)) return;
        items.definitionOf(trident.getItemStack()).ifPresent(definition -> { if (definition.id().equals("coral_trident") || definition.id().equals("frost_spear")) tagProjectile(trident, definition.id()); });
    }
    /**
     * HIGHEST runs after most other listeners have changed the damage, so getFinalDamage passed to
     * melee abilities reflects their changes; non-living targets are ignored.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onDamage(EntityDamageByEntityEvent event) {
        var target = event.getEntity() instanceof LivingEntity living ? living : null; if (target == null) return;
        // Melee uses whatever is in the main hand at hit time; for ranged hits the damager is the
        // projectile, so this branch does not fire.
        if (event.getDamager() instanceof Player player) items.definitionOf(player.getInventory().getItemInMainHand()).ifPresent(definition -> applyMeleeAbility(definition.id(), player, target, event.getFinalDamage()));
        else if (event.getDamager() instanceof Projectile projectile) {
            // Projectiles without the tag return null and get no ability.
            String id = projectile.getPersistentDataContainer().get(projectileItemKey, PersistentDataType.STRING);
            if (id != null) applyProjectileAbility(id, projectile, target);
        }
    }

    private void applyArmorSetEffects(Player player) {
        var equipment = player.getEquipment(); if (equipment == null) return;
        var armor = new ItemStack[]{equipment.getHelmet(), equipment.getChestplate(), equipment.getLeggings(), equipment.getBoots()};
        // Stops at the first set whose four pieces all match, so at most one set's effects are
        // applied per run.
        for (var entry : ARMOR_SETS.entrySet()) if (!matches(armor, entry.getValue())) continue; else {
            switch (entry.getKey()) {
                case "spring" -> { effect(player, PotionEffectType.REGENERATION, 0); effect(player, PotionEffectType.LUCK, 0); }
                case "summer" -> { effect(player, PotionEffectType.FIRE_RESISTANCE, 0); effect(player, PotionEffectType.WATER_BREATHING, 0); }
                case "autumn" -> { effect(player, PotionEffectType.HASTE, 1); effect(player, PotionEffectType.LUCK, 0); }
                // Winter also clears freeze ticks on every refresh.
                case "winter" -> { effect(player, PotionEffectType.RESISTANCE, 0); effect(player, PotionEffectType.SLOW_FALLING, 0); player.setFreezeTicks(0); }
                default -> {}
            }
            return;
        }
    }
    /**
     * Compares slot by slot by index, so the equipped array and each set must have the same length
     * and order.
     */
    private boolean matches(ItemStack[] equipped, String[] wantedIds) { for (int index = 0; index < wantedIds.length; index++) if (!items.is(equipped[index], wantedIds[index])) return false; return true; }
    /**
     * 80 ticks long, ambient, with particles hidden and the icon shown.
     */
    private static void effect(Player player, PotionEffectType type, int amplifier) { player.addPotionEffect(new PotionEffect(type, 80, amplifier, true, false, true)); }
    private static void applyMeleeAbility(String id, Player attacker, LivingEntity target, double damage) {
        switch (id) {
            case "vernal_sabre" -> heal(attacker, 2.0);
            case "solar_greatsword" -> target.setFireTicks(Math.max(target.getFireTicks(), 100));
            // Heals 10% of the final damage, capped at 2 health: 12 damage heals 1.2, 30 damage
            // heals 2.0.
            case "harvest_scythe" -> heal(attacker, Math.min(2.0, damage * 0.10));
            case "aurora_blade" -> { target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 80, 1, true, true, true)); freeze(target, 100); }
            default -> {}
        }
    }
    private static void applyProjectileAbility(String id, Projectile projectile, LivingEntity target) {
        switch (id) {
            case "petal_bow" -> { target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 100, 0, true, true, true)); target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 100, 0, true, false, true)); }
            // Adds knockback along the projectile's direction: velocity (0, 0, 2) normalizes to
            // (0, 0, 1), scales to (0, 0, 1.1), then Y is overwritten to 0.35; the length check
            // avoids normalizing a near-zero vector.
            case "coral_trident" -> { var velocity = projectile.getVelocity().clone(); if (velocity.lengthSquared() > 0.001) target.setVelocity(target.getVelocity().add(velocity.normalize().multiply(1.10).setY(0.35))); }
            case "amber_longbow" -> target.setFireTicks(Math.max(target.getFireTicks(), 120));
            case "frost_spear" -> { target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 120, 2, true, true, true)); freeze(target, 160); }
            default -> {}
        }
    }
    private void tagProjectile(Projectile projectile, String id) { projectile.getPersistentDataContainer().set(projectileItemKey, PersistentDataType.STRING, id); }
    /**
     * Uses 20 as the maximum if the attribute is missing and never heals above the maximum.
     */
    private static void heal(Player player, double amount) { var health = player.getAttribute(Attribute.MAX_HEALTH); double max = health == null ? 20.0 : health.getValue(); player.setHealth(Math.min(max, player.getHealth() + amount)); }
    /**
     * Keeps the larger of current and requested freeze, capped at twice the maximum: with a
     * maximum of 140, current 50 and a request of 160 give 160, while current 300 gives 280.
     */
    private static void freeze(LivingEntity entity, int ticks) { entity.setFreezeTicks(Math.min(entity.getMaxFreezeTicks() * 2, Math.max(entity.getFreezeTicks(), ticks))); }
    @Override public void close() { if (task != null) { task.cancel(); task = null; } }
}
