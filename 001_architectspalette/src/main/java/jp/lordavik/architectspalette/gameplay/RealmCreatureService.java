/*
 * Runs the plugin's custom creatures in the realm world: it spawns them near players, draws each
 * one as an invisible base mob carrying an ItemDisplay passenger, and drives taming, companion
 * combat and one boss per season. All creature state lives on the entities' persistent data
 * (creature id, owner, bond and aggression end times) and on the world (boss cooldowns), so it
 * survives chunk unloads and restarts. The in-memory maps and sets hold only short-lived combat,
 * boss and registration bookkeeping. start() must run before the three repeating tasks (spawning,
 * per-creature ticking, bosses) exist, and close() cancels them and removes every visual display
 * in the realm.
 */
package jp.lordavik.architectspalette.gameplay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import io.papermc.paper.entity.TeleportFlag;
import jp.lordavik.architectspalette.ArchitectsPalettePlugin;
import jp.lordavik.architectspalette.block.CustomBlockStates;
import jp.lordavik.architectspalette.catalog.CreatureCatalog;
import jp.lordavik.architectspalette.catalog.SeasonalItemCatalog;
import jp.lordavik.architectspalette.dimension.RealmSeason;
import jp.lordavik.architectspalette.dimension.RealmWorldManager;
import jp.lordavik.architectspalette.item.CreatureItems;
import jp.lordavik.architectspalette.item.SeasonalItems;
import jp.lordavik.architectspalette.model.CreatureDefinition;
import jp.lordavik.architectspalette.model.CreatureDisposition;
import jp.lordavik.architectspalette.model.CreatureFoodDefinition;
import jp.lordavik.architectspalette.model.CustomBlockDefinition;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * 建超界の生物スポーン、手懐け、戦闘補助、季節別ボスを管理します。
 */
public final class RealmCreatureService implements Listener, AutoCloseable {
    /** ベースMobの登録に使うシステムプロパティの接頭辞です。 */
    private static final String BASE_PROPERTY = "architectspalette.creature.";
    /** ItemDisplay補助表示の登録に使うシステムプロパティの接頭辞です。 */
    private static final String VISUAL_PROPERTY = "architectspalette.creature.visual.";

    /**
     * Squared distance limit, 1024, which is 32 blocks, for a companion to keep chasing its combat
     * target in tickCompanion; beyond it the target is dropped and the companion returns to its
     * owner.
     */
    private static final int MAX_COMPANION_TARGET_DISTANCE_SQUARED = 32 * 32;

    private final ArchitectsPalettePlugin plugin;
    private final RealmWorldManager realm;
    private final CustomBlockStates blockStates;
    private final CreatureCatalog catalog;
    private final CreatureItems creatureItems;
    private final SeasonalItemCatalog seasonalCatalog;
    private final SeasonalItems seasonalItems;

    /**
     * Persistent-data keys. The creature id is what marks an entity as a realm creature for
     * definitionOf. Owner and bond-until together form a bond, and aggression-until opens a
     * neutral creature's anger window. The two visual keys tag the ItemDisplay passengers with
     * their host mob and creature id.
     */
    private final NamespacedKey creatureIdKey;
    private final NamespacedKey ownerKey;
    private final NamespacedKey bondUntilKey;
    private final NamespacedKey aggressionUntilKey;
    private final NamespacedKey visualHostKey;
    private final NamespacedKey visualCreatureKey;

    /**
     * Companion UUID to the UUID of the entity it should fight. It is filled by onDamage and
     * assignCompanions, read by tickCompanion, and cleared when the bond ends or the companion
     * dies.
     */
    private final Map<UUID, UUID> companionTargets = new HashMap<>();
    /**
     * Earliest epoch-millisecond time at which each companion may deal its next hit; a missing
     * entry counts as 0, meaning it can hit at once.
     */
    private final Map<UUID, Long> nextCompanionAttack = new HashMap<>();
    /**
     * At most one tracked boss UUID per season. tickBosses re-checks it each second and falls back
     * to scanning loaded entities when the stored UUID no longer resolves to a living mob.
     */
    private final Map<RealmSeason, UUID> activeBosses = new EnumMap<>(RealmSeason.class);
    private final Map<RealmSeason, BossBar> bossBars = new EnumMap<>(RealmSeason.class);
    /**
     * Per-boss epoch-millisecond time of the next area ability; a missing entry means the ability
     * fires on the next boss tick.
     */
    private final Map<UUID, Long> nextBossAbility = new HashMap<>();
    /**
     * UUIDs whose system properties were set under BASE_PROPERTY or VISUAL_PROPERTY, kept so
     * pruneRegistrations and close can clear exactly those properties again.
     */
    private final Set<UUID> registeredBaseEntities = new HashSet<>();
    private final Set<UUID> registeredVisualEntities = new HashSet<>();

    private BukkitTask spawnTask;
    private BukkitTask tickTask;
    private BukkitTask bossTask;

    /**
     * 建超界生物サービスを作成します。
     *
     * @param plugin プラグイン
     * @param realm 建超界ワールド管理
     * @param blockStates 独自ブロック判定
     * @param catalog 生物カタログ
     * @param creatureItems 生物関連アイテムファクトリ
     * @param seasonalCatalog 季節アイテムカタログ
     * @param seasonalItems 季節アイテムファクトリ
     */
    public RealmCreatureService(ArchitectsPalettePlugin plugin, RealmWorldManager realm, CustomBlockStates blockStates,
            CreatureCatalog catalog, CreatureItems creatureItems, SeasonalItemCatalog seasonalCatalog,
            SeasonalItems seasonalItems) {
        this.plugin = plugin;
        this.realm = realm;
        this.blockStates = blockStates;
        this.catalog = catalog;
        this.creatureItems = creatureItems;
        this.seasonalCatalog = seasonalCatalog;
        this.seasonalItems = seasonalItems;
        this.creatureIdKey = new NamespacedKey(plugin, "realm_creature_id");
        this.ownerKey = new NamespacedKey(plugin, "realm_creature_owner");
        this.bondUntilKey = new NamespacedKey(plugin, "realm_creature_bond_until");
        this.aggressionUntilKey = new NamespacedKey(plugin, "realm_creature_aggression_until");
        this.visualHostKey = new NamespacedKey(plugin, "realm_creature_visual_host");
        this.visualCreatureKey = new NamespacedKey(plugin, "realm_creature_visual_id");
    }

    /**
     * 生物スポーン、追従、ボスタスクを開始します。
     */
    public void start() {
        // A missing realm world is treated like the feature being off, so no task is scheduled and
        // the restore, spawn, tick and boss code never meets a null world from here.
        if (!enabled() || realm.world() == null) {
            plugin.getLogger().info("建超界専用Mobはconfig.ymlで無効です");
            return;
        }
        // Re-registers creatures that are already loaded before any task runs, so their visuals
        // and boss bars exist before the first tick.
        restoreLoadedCreatures();
        // The configured spawn interval in ticks is clamped to 40..1200; for example, a setting of
        // 10 becomes 40, so spawning runs at most every two seconds.
        long spawnInterval = Math.clamp(plugin.getConfig().getLong("creatures.spawn-interval-ticks", 100L), 40L, 1200L);
        this.spawnTask = Bukkit.getScheduler().runTaskTimer(plugin, this::spawnAroundPlayers, spawnInterval, spawnInterval);
        // Creature behaviour runs every 10 ticks after a 20-tick delay, and bosses every 20 ticks
        // after 40, so boss logic sees creatures that the first ticks have already restored.
        this.tickTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tickCreatures, 20L, 10L);
        this.bossTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tickBosses, 40L, 20L);
        plugin.getLogger().info("建超界専用Mobスポーンを開始しました（四季各11種 / 合計44種）");
    }

    /**
     * 機能の有効可否を返します。
     *
     * @return 無効時は false
     */
    public boolean enabled() {
        return plugin.getConfig().getBoolean("creatures.enabled", true);
    }

    /**
     * エンティティの自作Mob定義を返します。
     *
     * @param entity 判定する Bukkit エンティティです。
     * @return 存在する場合の定義です。
     */
    public Optional<CreatureDefinition> definitionOf(Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        // The stored id string is the only marker of a custom creature; an entity without it, or
        // with an id the catalog does not know, yields empty and is ignored by every handler and
        // task here.
        String id = entity.getPersistentDataContainer()
                .get(creatureIdKey, PersistentDataType.STRING);
        return catalog.findCreature(id);
    }

    /**
     * 自作Mobをスポーンします。
     *
     * @param definition 生物定義
     * @param requested スポーン位置
     * @return 生成したベースMob
     */
    public Optional<Mob> spawnCreature(CreatureDefinition definition, Location requested) {
        // Spawning is refused outside the realm world and, on the next check, when the requested
        // block lies in a different season than the creature's own. Because of this, group members
        // and boss minions that land across a season border are silently skipped.
        if (!enabled() || requested.getWorld() == null || !realm.isRealm(requested.getWorld())) {
            return Optional.empty();
        }
        RealmSeason locationSeason = RealmSeason.at(requested.getBlockX(), requested.getBlockZ());
        if (locationSeason != definition.season()) {
            return Optional.empty();
        }
        // The requested point is kept only if it is open and near the surface; otherwise it is
        // moved to the top block of that column (see safeSurfaceLocation).
        Location location = safeSurfaceLocation(requested.getWorld(), requested);
        Entity spawned = location.getWorld().spawnEntity(location, definition.baseEntity());
        // A catalog base entity type that is not a Mob cannot be configured or targeted, so the
        // spawned entity is removed again rather than left as an unmarked entity.
        if (!(spawned instanceof Mob mob)) {
            spawned.remove();
            return Optional.empty();
        }
        // Configuration runs before the visual is attached, so the creature id key is already set
        // and registered when ensureVisual reads the mob.
        configureCreature(mob, definition);
        ensureVisual(mob, definition);
        // Spawning a boss overwrites the season's tracked boss; forceBoss removes the old one
        // first so that two do not coexist.
        if (definition.boss()) {
            activeBosses.put(definition.season(), mob.getUniqueId());
            attachBossBar(mob, definition);
        }
        return Optional.of(mob);
    }

    /**
     * 指定季節のボスを強制召喚します。
     *
     * @param season 対象季節
     * @return 生成したボス
     */
    public Optional<Mob> forceBoss(RealmSeason season) {
        // Throws when the catalog has no boss for the season. The previous boss is removed without
        // a cooldown, and the cooldown is reset to 0, so tickBosses would also respawn one as soon
        // as a player is near if this spawn fails.
        CreatureDefinition definition = catalog.boss(season).orElseThrow();
        removeActiveBoss(season, false);
        setBossReadyAt(season, 0L);
        return spawnCreature(definition, realm.bossLocation(season));
    }

    /**
     * 生物用の食料アイテムを生成します。
     *
     * @param id 食料の内部 ID です。
     * @param amount 生成する数量です。
     * @return 生成したアイテムです。
     */
    public ItemStack createFood(String id, int amount) {
        // Unknown food ids fail loudly with IllegalArgumentException instead of returning an empty
        // or placeholder item.
        CreatureFoodDefinition food = catalog.findFood(id)
                .orElseThrow(() -> new IllegalArgumentException("食料IDがありません: " + id));
        return creatureItems.createFood(food, amount);
    }

    /**
     * Mobへの右クリックで餌付けと手懐けを処理します。
     *
     * @param event 対話イベントです。
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEntityEvent event) {
        // Only the main-hand event is handled; the server also fires this event for the off hand,
        // and handling both would feed the creature twice per click.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Optional<CreatureDefinition> found = definitionOf(event.getRightClicked());
        // Creatures whose disposition is not bondable ignore food entirely, and the vanilla
        // interaction goes ahead unchanged.
        if (found.isEmpty() || !found.get().disposition().bondable()) {
            return;
        }
        ItemStack held = event.getPlayer().getInventory().getItemInMainHand();
        Optional<CreatureFoodDefinition> foodFound = creatureItems.foodDefinitionOf(held);
        if (foodFound.isEmpty()) {
            return;
        }
        // Once a recognised creature food is held, the vanilla interaction is cancelled even when
        // feeding is then refused for season or ownership reasons.
        event.setCancelled(true);
        CreatureDefinition definition = found.get();
        CreatureFoodDefinition food = foodFound.get();
        Player player = event.getPlayer();
        Mob mob = (Mob) event.getRightClicked();

        if (food.season() != definition.season()) {
            plugin.send(player, Component.text(definition.nameJa() + "は別の季節の食料を食べません。", NamedTextColor.RED));
            return;
        }
        long now = System.currentTimeMillis();
        Optional<UUID> currentOwner = bondedOwner(mob, now);
        // A creature bonded to someone else refuses the food, and no item is consumed, because
        // consumeOne runs only after this check.
        if (currentOwner.isPresent() && !currentOwner.get().equals(player.getUniqueId())) {
            plugin.send(player, Component.text(definition.nameJa() + "は今、別のプレイヤーと行動中です。", NamedTextColor.RED));
            return;
        }

        // The food is used up before the taming roll, so a failed attempt still costs one item;
        // creative players keep theirs (see consumeOne).
        consumeOne(player, held);
        if (currentOwner.isPresent()) {
            // The extension is a quarter of bondSeconds clamped to 60..180 seconds. For example,
            // bondSeconds 600 gives 150 s, 120 gives 30 raised to 60 s, and 1000 gives 250 capped
            // at 180 s.
            long extension = Math.min(180, Math.max(60, definition.bondSeconds() / 4)) * 1000L;
            long currentUntil = bondUntil(mob);
            // The extension is added to whichever is later, now or the current end time, so
            // feeding while the bond is still running stacks onto the time left rather than
            // restarting it.
            setBond(mob, definition, player, Math.max(now, currentUntil) + extension);
            // Feeding an owned companion also heals 4 health, capped at the definition's maximum
            // rather than the live attribute value.
            mob.setHealth(Math.min(definition.maxHealth(), mob.getHealth() + 4.0));
            plugin.send(player, Component.text(definition.nameJa() + "との仲間時間を延長しました。", NamedTextColor.GREEN));
            return;
        }

        double chance = definition.bondChance();
        // Any in-season food other than the favourite lowers the chance to 65 %; for example, a
        // bondChance of 0.4 becomes 0.26.
        if (!food.id().equals(definition.favoriteFoodId())) {
            chance *= 0.65;
        }
        // The comparison uses <=, so a chance of 1.0 always succeeds and a chance of 0 succeeds
        // only on a roll of exactly 0.0.
        if (ThreadLocalRandom.current().nextDouble() <= chance) {
            setBond(mob, definition, player, now + definition.bondSeconds() * 1000L);
            mob.getWorld().spawnParticle(Particle.HEART, mob.getLocation().add(0, 1, 0), 9, 0.5, 0.5, 0.5, 0.05);
            mob.getWorld().playSound(mob.getLocation(), Sound.ENTITY_ALLAY_AMBIENT_WITH_ITEM, 1.0F, 1.25F);
            plugin.send(player, Component.text(definition.nameJa() + "が"
                    + formatDuration(definition.bondSeconds()) + "、仲間になりました。", NamedTextColor.GREEN));
        } else {
            mob.getWorld().spawnParticle(Particle.ANGRY_VILLAGER, mob.getLocation().add(0, 1, 0), 5, 0.4, 0.4, 0.4, 0.0);
            plugin.send(player, Component.text(definition.nameJa() + "はまだ警戒しています。もう一度好物を試せます。", NamedTextColor.YELLOW));
        }
    }

    /**
     * 飼い主と仲間の攻撃関係を整理し、攻撃された中立生物を反撃させます。
     *
     * @param event 処理対象の Bukkit イベントです。
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity directDamager = event.getDamager();
        // Projectile damage is credited to the living shooter, so arrows trigger the same owner,
        // companion and retaliation rules as melee hits.
        LivingEntity attacker = resolveAttacker(directDamager);
        Optional<CreatureDefinition> victimDefinition = definitionOf(event.getEntity());
        Optional<CreatureDefinition> attackerDefinition = definitionOf(attacker);
        if (victimDefinition.isPresent() && event.getEntity() instanceof Mob victim) {
            Optional<UUID> owner = bondedOwner(victim, System.currentTimeMillis());
            if (owner.isPresent() && attacker != null) {
                // Hits on a bonded creature by its owner, or by another companion of the same
                // owner, are cancelled, so area attacks and stray arrows do not hurt one's own
                // companions.
                if (attacker.getUniqueId().equals(owner.get()) || sameCompanionOwner(attacker, owner.get())) {
                    event.setCancelled(true);
                    return;
                }
                // Any other attacker of a bonded creature becomes that creature's own combat
                // target, and tickCompanion then makes it strike back.
                companionTargets.put(victim.getUniqueId(), attacker.getUniqueId());
            }
            // An unbonded neutral creature struck by a player turns hostile toward that player for
            // 30 s. onTarget and tickCreatures compare this end time against the current clock to
            // let the creature keep targeting.
            if (victimDefinition.get().disposition() == CreatureDisposition.NEUTRAL
                    && owner.isEmpty() && attacker instanceof Player) {
                long until = System.currentTimeMillis() + 30_000L;
                victim.getPersistentDataContainer().set(aggressionUntilKey, PersistentDataType.LONG, until);
                victim.setTarget(attacker);
            }
        }
        if (attackerDefinition.isPresent() && attacker instanceof Mob attackerMob) {
            Optional<UUID> owner = bondedOwner(attackerMob, System.currentTimeMillis());
            // A bonded creature can never damage its own owner, even when a target slips through,
            // for example an entity the owner is standing next to.
            if (owner.isPresent() && event.getEntity().getUniqueId().equals(owner.get())) {
                event.setCancelled(true);
                return;
            }
        }
        // プレイヤーの戦闘相手へ近くの仲間を向かわせます。
        if (attacker instanceof Player player && event.getEntity() instanceof LivingEntity livingVictim) {
            assignCompanions(player, livingVictim);
        }
        if (event.getEntity() instanceof Player playerVictim && attacker != null) {
            assignCompanions(playerVictim, attacker);
        }
    }

    /**
     * 飼い主、仲間、好戦的な建超界の生物が選ぶ標的を制御します。
     *
     * @param event 処理対象の Bukkit イベントです。
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTarget(EntityTargetLivingEntityEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        Optional<CreatureDefinition> found = definitionOf(mob);
        if (found.isEmpty()) {
            return;
        }
        CreatureDefinition definition = found.get();
        LivingEntity target = event.getTarget();
        Optional<UUID> owner = bondedOwner(mob, System.currentTimeMillis());
        // A bonded creature never chooses a player or a fellow companion of its owner on its own;
        // its fights come only from companionTargets and are carried out directly in
        // tickCompanion.
        if (owner.isPresent()) {
            if (target instanceof Player || (target != null && sameCompanionOwner(target, owner.get()))) {
                event.setCancelled(true);
            }
            return;
        }
        // Friendly creatures never target anything, and neutral ones only while their aggression
        // window is still open. Hostile and boss creatures fall through, so vanilla targeting
        // applies to them.
        if (definition.disposition() == CreatureDisposition.FRIENDLY) {
            event.setCancelled(true);
            return;
        }
        if (definition.disposition() == CreatureDisposition.NEUTRAL
                && aggressionUntil(mob) < System.currentTimeMillis()) {
            event.setCancelled(true);
        }
    }

    /**
     * 建超界の生物が他ワールドへ移動することを防ぎます。
     *
     * @param event 処理対象のテレポートイベントです。
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCreatureTeleport(EntityTeleportEvent event) {
        if (definitionOf(event.getEntity()).isEmpty()) {
            return;
        }
        Location destination = event.getTo();
        // Creature teleports that leave the realm are cancelled, including those whose destination
        // or world is null, which keeps every creature inside the one world the tasks scan.
        if (destination == null || destination.getWorld() == null || !realm.isRealm(destination.getWorld())) {
            event.setCancelled(true);
        }
    }

    /**
     * 自作Mobの死亡処理を行います。
     *
     * @param event 死亡イベント
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(EntityDeathEvent event) {
        Optional<CreatureDefinition> found = definitionOf(event.getEntity());
        if (found.isEmpty()) {
            return;
        }
        CreatureDefinition definition = found.get();
        // The cast is unchecked, since only Mobs are ever tagged with a creature id by
        // configureCreature.
        Mob mob = (Mob) event.getEntity();
        // Registration, visuals and combat bookkeeping are dropped at death, because the dead body
        // stays listed in the world for a while and the tick loop skips dead mobs.
        unregisterBase(mob);
        removeVisuals(mob);
        companionTargets.remove(mob.getUniqueId());
        nextCompanionAttack.remove(mob.getUniqueId());
        nextBossAbility.remove(mob.getUniqueId());
        // The base mob's vanilla drops are discarded, so creatures drop only the rewards added
        // below.
        event.getDrops().clear();
        if (definition.boss()) {
            event.setDroppedExp(100);
            // A boss drops its reward item, if the catalog defines one, plus two of its season's
            // core item, and pays 100 experience.
            catalog.findReward(definition.rewardItemId())
                    .map(creatureItems::createReward)
                    .ifPresent(event.getDrops()::add);
            seasonalCatalog.find(seasonCoreId(definition.season()))
                    .map(item -> seasonalItems.create(item, 2))
                    .ifPresent(event.getDrops()::add);
            // The respawn time is stored on the world, so the cooldown survives restarts; with the
            // default 30 minutes it is now plus 1,800,000 ms.
            long respawnAt = System.currentTimeMillis()
                    + bossRespawnMinutes() * 60_000L;
            setBossReadyAt(definition.season(), respawnAt);
            removeBossBar(definition.season());
            activeBosses.remove(definition.season());
            Bukkit.broadcast(Component.text(definition.nameJa() + "が討伐されました。"
                    + bossRespawnMinutes() + "分後から再出現します。", NamedTextColor.GOLD));
            return;
        }
        // Experience depends on disposition: 0 for friendly, 3 for neutral and 7 for hostile. BOSS
        // pays 0 here because a definition flagged as a boss has already returned above.
        int droppedExp = switch (definition.disposition()) {
            case FRIENDLY -> 0;
            case NEUTRAL -> 3;
            case HOSTILE -> 7;
            case BOSS -> 0;
        };
        event.setDroppedExp(droppedExp);
        // Neutral creatures drop their favourite food with a 30 % chance and hostile ones with 60
        // %; friendly creatures drop nothing.
        double foodChance = switch (definition.disposition()) {
            case FRIENDLY -> 0.0;
            case NEUTRAL -> 0.30;
            case HOSTILE -> 0.60;
            case BOSS -> 0.0;
        };
        if (ThreadLocalRandom.current().nextDouble() < foodChance) {
            catalog.findFood(definition.favoriteFoodId())
                    .map(creatureItems::createFood)
                    .ifPresent(event.getDrops()::add);
        }
        // Hostile creatures additionally have a 28 % chance to drop their season's raw material,
        // rolled independently of the food roll.
        if (definition.disposition() == CreatureDisposition.HOSTILE
                && ThreadLocalRandom.current().nextDouble() < 0.28) {
            seasonalCatalog.find(rawMaterialId(definition.season()))
                    .map(seasonalItems::create)
                    .ifPresent(event.getDrops()::add);
        }
    }

    /**
     * 建超界の季節ブロックを掘ると低確率で季節別食料を得ます。
     *
     * @param event 処理対象のブロック破壊イベントです。
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onForage(BlockBreakEvent event) {
        // Foraging is skipped for creative players, outside the realm and inside protected areas;
        // the MONITOR priority together with ignoreCancelled means only breaks that actually
        // happen are counted.
        if (!enabled() || event.getPlayer().getGameMode() == GameMode.CREATIVE
                || !realm.isRealm(event.getBlock().getWorld())
                || realm.isProtected(event.getBlock().getLocation())) {
            return;
        }
        RealmSeason season = RealmSeason.at(event.getBlock().getX(), event.getBlock().getZ());
        if (season == null) {
            return;
        }
        Optional<CustomBlockDefinition> block = blockStates.definitionOf(event.getBlock());
        // Only custom blocks that belong to the surface set of the season the block lies in can
        // yield food, so vanilla blocks and other seasons' blocks never do.
        if (block.isEmpty() || !season.surfaceIds().contains(block.get().id())) {
            return;
        }
        // The drop chance is clamped to 0..1; the default 0.075 gives about one food per 13
        // qualifying blocks broken.
        double chance = Math.clamp(plugin.getConfig().getDouble("creatures.foraging.food-drop-chance", 0.075), 0.0, 1.0);
        if (ThreadLocalRandom.current().nextDouble() >= chance) {
            return;
        }
        List<CreatureFoodDefinition> foods = catalog.foodsInSeason(season);
        // Picks one of the season's foods uniformly; this requires the catalog to list at least
        // one food per season, since nextInt(0) throws.
        CreatureFoodDefinition food = foods.get(ThreadLocalRandom.current().nextInt(foods.size()));
        event.getBlock().getWorld().dropItemNaturally(
                event.getBlock().getLocation().add(0.5, 0.8, 0.5), creatureItems.createFood(food));
    }

    /**
     * ロードされたチャンクの既存エンティティを次のティックで復旧します。
     *
     * @param event 処理対象のチャンクロードイベントです。
     */
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        if (!realm.isRealm(event.getWorld())) {
            return;
        }
        // The chunk's entities are read inside a scheduled task instead of in the event itself,
        // and the event object is captured for later use by the lambda.
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Entity entity : event.getChunk().getEntities()) {
                restoreEntity(entity);
            }
        });
    }

    /**
     * アンロードされるチャンクのベースMobと補助表示を登録解除します。
     *
     * @param event 処理対象のチャンクアンロードイベントです。
     */
    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        if (!realm.isRealm(event.getWorld())) {
            return;
        }
        // Unloading only clears registrations and does not remove anything. The visual displays
        // are non-persistent, so they are not saved with the chunk, and ensureVisual creates new
        // ones after the base mob is loaded again.
        for (Entity entity : event.getChunk().getEntities()) {
            if (definitionOf(entity).isPresent()) {
                unregisterBase(entity);
            }
            if (entity instanceof ItemDisplay && entity.getPersistentDataContainer().has(visualCreatureKey, PersistentDataType.STRING)) {
                unregisterVisual(entity);
            }
        }
    }

    private void spawnAroundPlayers() {
        if (!enabled() || realm.world() == null) {
            return;
        }
        World world = realm.world();
        // The world cap is clamped to 16..512. It is checked once up front and again per player,
        // because spawns for earlier players in this same pass raise currentWorldCount.
        int worldCap = Math.clamp(plugin.getConfig().getInt("creatures.world-cap", 144), 16, 512);
        int currentWorldCount = countCreatures(world, null, -1.0);
        if (currentWorldCount >= worldCap) {
            return;
        }
        // The per-player cap, clamped to 4..64, counts every custom creature within 64 blocks of
        // the player, including companions and bosses.
        int perPlayerCap = Math.clamp(plugin.getConfig().getInt("creatures.per-player-cap", 24), 4, 64);
        for (Player player : world.getPlayers()) {
            if (!eligibleTarget(player)) {
                continue;
            }
            RealmSeason season = RealmSeason.at(player.getLocation().getBlockX(), player.getLocation().getBlockZ());
            if (season == null) {
                continue;
            }
            int nearby = countCreatures(world, player.getLocation(), 64.0);
            if (nearby >= perPlayerCap || currentWorldCount >= worldCap) {
                continue;
            }
            // Spawning is skipped for this player when eight random tries find no loaded, open
            // surface spot in the player's own season.
            Location candidate = randomSpawnLocation(player, season);
            if (candidate == null) {
                continue;
            }
            CreatureDefinition definition = weightedCreature(season);
            // The group size is drawn inclusively between the definition's minimum and maximum,
            // then trimmed to the room left under the world cap; for example, a cap of 144 with
            // 142 present turns a roll of 4 into 2.
            int groupSize = ThreadLocalRandom.current().nextInt(definition.minimumGroupSize(), definition.maximumGroupSize() + 1);
            groupSize = Math.min(groupSize, worldCap - currentWorldCount);
            for (int index = 0; index < groupSize; index++) {
                // Members scatter up to 2.5 blocks from the candidate on each horizontal axis.
                // Each one passes through spawnCreature, which re-snaps the height and may reject
                // a member that crosses a season border, and only successful spawns are counted.
                Location member = candidate.clone().add(
                        ThreadLocalRandom.current().nextDouble(-2.5, 2.5),
                        0.0,
                        ThreadLocalRandom.current().nextDouble(-2.5, 2.5));
                if (spawnCreature(definition, member).isPresent()) {
                    currentWorldCount++;
                }
            }
        }
    }

    private void tickCreatures() {
        if (!enabled() || realm.world() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (LivingEntity living : realm.world().getLivingEntities()) {
            // A dead body stays in the world for its death animation; onDeath has removed its visuals.
            if (!(living instanceof Mob mob) || mob.isDead()) {
                continue;
            }
            Optional<CreatureDefinition> found = definitionOf(mob);
            if (found.isEmpty()) {
                continue;
            }
            CreatureDefinition definition = found.get();
            // Registration and visuals are re-asserted on every pass, so a creature whose display
            // was lost, for example after a chunk reload, gets a new one within half a second.
            registerBase(mob, definition);
            ensureVisual(mob, definition);
            // Fire is cleared on each pass for every creature, so burning, including daylight
            // burning of undead base types, never accumulates.
            mob.setFireTicks(0);
            Optional<UUID> owner = bondedOwner(mob, now);
            if (owner.isPresent()) {
                // While bonded, the vanilla AI target is ignored and the companion logic takes
                // over entirely for this mob.
                tickCompanion(mob, definition, owner.get(), now);
                continue;
            }
            // A bond end time still present without an active owner means the bond has just
            // expired. clearBond removes both keys, so the reset and its particle happen only
            // once.
            if (bondUntil(mob) > 0L) {
                clearBond(mob, definition);
            }
            switch (definition.disposition()) {
                case FRIENDLY -> mob.setTarget(null);
                case NEUTRAL -> {
                    if (aggressionUntil(mob) < now) {
                        mob.setTarget(null);
                    }
                }
                case HOSTILE, BOSS -> {
                    // Hostile creatures and bosses that lack a valid target pick the nearest
                    // eligible player within 28 blocks, or 56 for bosses; creative and spectator
                    // players are never chosen.
                    if (mob.getTarget() == null || !eligibleTarget(mob.getTarget())) {
                        nearestPlayer(mob.getLocation(), definition.boss() ? 56.0 : 28.0)
                                .ifPresent(mob::setTarget);
                    }
                }
            }
        }
        // Pruning after the scan clears property registrations for entities that have since died
        // or been unloaded.
        pruneRegistrations();
    }

    private void tickCompanion(Mob mob, CreatureDefinition definition, UUID ownerId, long now) {
        Player owner = Bukkit.getPlayer(ownerId);
        // The vanilla target is cleared every tick, so the companion does not wander after its own
        // AI choice; movement and damage below are driven directly.
        mob.setTarget(null);
        UUID targetId = companionTargets.get(mob.getUniqueId());
        LivingEntity combatTarget = livingEntity(targetId);
        // The stored target is kept only while it is alive, in the same world, within 32 blocks
        // and not another companion of the same owner; otherwise it is forgotten.
        if (combatTarget != null && combatTarget.isValid() && !combatTarget.isDead()
                && combatTarget.getWorld().equals(mob.getWorld())
                && combatTarget.getLocation().distanceSquared(mob.getLocation()) <= MAX_COMPANION_TARGET_DISTANCE_SQUARED
                && !sameCompanionOwner(combatTarget, ownerId)) {
            double distanceSquared = combatTarget.getLocation().distanceSquared(mob.getLocation());
            // A squared distance above 5.5, about 2.35 blocks, makes the companion path toward the
            // target at 1.25 speed; closer than that it deals damage directly instead of relying
            // on vanilla melee.
            if (distanceSquared > 5.5) {
                mob.getPathfinder().moveTo(combatTarget.getLocation(), 1.25);
            } else if (nextCompanionAttack.getOrDefault(mob.getUniqueId(), 0L) <= now) {
                // Each hit deals at least 2 damage, credited to the mob, and then waits 900 ms, so
                // with the 10-tick loop a companion strikes about every second tick cycle.
                combatTarget.damage(Math.max(2.0, definition.attackDamage()), mob);
                nextCompanionAttack.put(mob.getUniqueId(), now + 900L);
                mob.getWorld().spawnParticle(Particle.CRIT, combatTarget.getLocation().add(0, 0.8, 0), 8, 0.25, 0.25, 0.25, 0.1);
            }
            return;
        }
        companionTargets.remove(mob.getUniqueId());
        // With no target, the companion follows its owner only while the owner is online and in
        // the same world; otherwise it stays where it is.
        if (owner == null || !owner.isOnline() || !owner.getWorld().equals(mob.getWorld())) {
            return;
        }
        double distanceSquared = owner.getLocation().distanceSquared(mob.getLocation());
        // Beyond 40 blocks the companion is teleported to within 1.5 blocks of the owner, keeping
        // passengers so its ItemDisplay visual comes along. Between 4 and 40 blocks it walks to
        // the owner, and inside 4 blocks it idles.
        if (distanceSquared > 40.0 * 40.0) {
            Location destination = owner.getLocation().clone().add(
                    ThreadLocalRandom.current().nextDouble(-1.5, 1.5),
                    0.2,
                    ThreadLocalRandom.current().nextDouble(-1.5, 1.5));
            mob.teleport(destination, TeleportFlag.EntityState.RETAIN_PASSENGERS);
        } else if (distanceSquared > 4.0 * 4.0) {
            mob.getPathfinder().moveTo(owner.getLocation(), 1.15);
        }
    }

    private void tickBosses() {
        if (!enabled() || realm.world() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (RealmSeason season : RealmSeason.values()) {
            Optional<CreatureDefinition> bossDefinition = catalog.boss(season);
            if (bossDefinition.isEmpty()) {
                continue;
            }
            // The stored UUID is tried first; if it no longer gives a living mob, loaded entities
            // are scanned, so a boss restored from disk is picked up again.
            Mob boss = livingMob(activeBosses.get(season));
            if (boss == null) {
                boss = findLoadedBoss(season);
            }
            if (boss == null) {
                removeBossBar(season);
                // A missing boss respawns only when its world-stored cooldown has passed and an
                // eligible player is within activation range of the arena; a cooldown of 0 (never
                // set) counts as ready.
                if (bossReadyAt(season) <= now && playerNearBossArena(season)) {
                    spawnCreature(bossDefinition.get(), realm.bossLocation(season));
                }
                continue;
            }
            activeBosses.put(season, boss.getUniqueId());
            updateBossBar(boss, bossDefinition.get());
            if (nextBossAbility.getOrDefault(boss.getUniqueId(), 0L) <= now) {
                useBossAbility(boss, bossDefinition.get());
                // The ability interval is read in ticks, clamped to 40..400, and converted at 50
                // ms per tick; the default 100 ticks gives one ability every 5000 ms.
                long interval = Math.clamp(plugin.getConfig()
                        .getLong("creatures.boss.ability-interval-ticks", 100L), 40L, 400L);
                nextBossAbility.put(boss.getUniqueId(), now + interval * 50L);
            }
        }
    }

    private void useBossAbility(Mob boss, CreatureDefinition definition) {
        // Abilities hit only eligible players within 24 blocks of the boss; with none in range,
        // nothing happens and the next attempt waits for the full interval, since the timer is set
        // anyway.
        List<Player> targets = boss.getWorld().getPlayers().stream()
                .filter(this::eligibleTarget)
                .filter(player -> player.getLocation().distanceSquared(boss.getLocation()) <= 24.0 * 24.0)
                .toList();
        if (targets.isEmpty()) {
            return;
        }
        switch (definition.season()) {
            case SPRING -> springBossAbility(boss, definition, targets);
            case SUMMER -> summerBossAbility(boss, targets);
            case AUTUMN -> autumnBossAbility(boss, definition, targets);
            case WINTER -> winterBossAbility(boss, targets);
        }
    }

    private void springBossAbility(Mob boss, CreatureDefinition definition, List<Player> targets) {
        boss.getWorld().spawnParticle(Particle.CHERRY_LEAVES, boss.getLocation().add(0, 1.5, 0), 90, 5.0, 2.5, 5.0, 0.04);
        // The spring boss heals a flat 24 health per use, capped at the definition's maximum,
        // slows each target (amplifier 1 for 80 ticks) and hits each for 5.
        boss.setHealth(Math.min(definition.maxHealth(), boss.getHealth() + 24.0));
        for (Player player : targets) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 80, 1));
            player.damage(5.0, boss);
        }
        spawnBossMinion(boss, "thornling");
        boss.getWorld().playSound(boss.getLocation(), Sound.BLOCK_AZALEA_LEAVES_BREAK, 1.6F, 0.65F);
    }

    private void summerBossAbility(Mob boss, List<Player> targets) {
        boss.getWorld().spawnParticle(Particle.FLAME, boss.getLocation().add(0, 1.3, 0), 120, 5.5, 1.8, 5.5, 0.08);
        for (Player player : targets) {
            // Targets are pushed horizontally away from the boss at 1.1 speed with a fixed upward
            // 0.45. A player within 0.1 blocks of the boss's position gets no push, because
            // normalizing a near-zero vector is not meaningful.
            Vector knockback = player.getLocation().toVector().subtract(boss.getLocation().toVector());
            if (knockback.lengthSquared() > 0.01) {
                player.setVelocity(knockback.normalize().multiply(1.1).setY(0.45));
            }
            // Fire is only lengthened to at least 100 ticks, never shortened if the player is
            // already burning longer.
            player.setFireTicks(Math.max(player.getFireTicks(), 100));
            player.damage(7.0, boss);
        }
        boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.8F, 0.65F);
    }

    private void autumnBossAbility(Mob boss, CreatureDefinition definition, List<Player> targets) {
        boss.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, boss.getLocation().add(0, 1.2, 0), 90, 4.5, 2.0, 4.5, 0.05);
        double drained = 0.0;
        for (Player player : targets) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 100, 1));
            player.damage(6.0, boss);
            // The boss heals 4 per player hit; for example, three targets restore 12 health,
            // capped at the maximum.
            drained += 4.0;
        }
        boss.setHealth(Math.min(definition.maxHealth(), boss.getHealth() + drained));
        spawnBossMinion(boss, "husk_gremlin");
        boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_RAVAGER_ROAR, 1.8F, 0.75F);
    }

    private void winterBossAbility(Mob boss, List<Player> targets) {
        boss.getWorld().spawnParticle(Particle.SNOWFLAKE, boss.getLocation().add(0, 1.5, 0), 130, 5.5, 2.8, 5.5, 0.07);
        for (Player player : targets) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 120, 2));
            // Freezing is set to 120 ticks or the player's maximum, whichever is smaller,
            // replacing any current freeze value.
            player.setFreezeTicks(Math.min(player.getMaxFreezeTicks(), 120));
            player.damage(8.0, boss);
        }
        boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, 1.7F, 0.75F);
    }

    private void spawnBossMinion(Mob boss, String id) {
        // Throws when the minion id is not in the catalog. No minion is added once 12 or more
        // custom creatures are within 24 blocks of the boss.
        CreatureDefinition minion = catalog.findCreature(id).orElseThrow();
        int nearby = countCreatures(boss.getWorld(), boss.getLocation(), 24.0);
        if (nearby >= 12) {
            return;
        }
        Location location = boss.getLocation().clone().add(
                ThreadLocalRandom.current().nextDouble(-3.0, 3.0),
                0.0,
                ThreadLocalRandom.current().nextDouble(-3.0, 3.0));
        // Minions scatter within 3 blocks of the boss; spawnCreature refuses any spot in a
        // different season from the minion's definition.
        spawnCreature(minion, location);
    }

    private void configureCreature(Mob mob, CreatureDefinition definition) {
        PersistentDataContainer pdc = mob.getPersistentDataContainer();
        pdc.set(creatureIdKey, PersistentDataType.STRING, definition.id());
        mob.addScoreboardTag("ap_realm_creature");
        mob.addScoreboardTag("ap_mob_" + definition.id());
        // The base mob is hidden, and the ItemDisplay passenger added by ensureVisual is what
        // players see.
        mob.setInvisible(true);
        mob.setSilent(false);
        // Bosses are persistent and glowing and never despawn with distance, while ordinary
        // creatures despawn like vanilla mobs when far from players.
        mob.setPersistent(definition.boss());
        mob.setRemoveWhenFarAway(!definition.boss());
        mob.setCanPickupItems(false);
        mob.setCollidable(true);
        mob.setGlowing(definition.boss());
        // Attributes missing on the base entity type are skipped by setAttribute. The scale is
        // clamped to 0.55..1.25, or 0.55..1.55 for bosses, which bounds the hitbox even when
        // visualScale is larger.
        setAttribute(mob, Attribute.MAX_HEALTH, definition.maxHealth());
        setAttribute(mob, Attribute.MOVEMENT_SPEED, definition.movementSpeed());
        setAttribute(mob, Attribute.ATTACK_DAMAGE, definition.attackDamage());
        setAttribute(mob, Attribute.SCALE, Math.clamp(definition.visualScale(), 0.55, definition.boss() ? 1.55 : 1.25));
        // Health is set after MAX_HEALTH is raised, because setting health above the current
        // maximum is rejected.
        mob.setHealth(definition.maxHealth());
        updateCreatureName(mob, definition, null);
        registerBase(mob, definition);
    }

    private void ensureVisual(Mob mob, CreatureDefinition definition) {
        // An existing tagged display among the passengers is reused, so repeated calls from the
        // tick loop create at most one visual per mob while it rides.
        for (Entity passenger : mob.getPassengers()) {
            if (passenger instanceof ItemDisplay display
                    && display.getPersistentDataContainer().has(visualCreatureKey, PersistentDataType.STRING)) {
                registerVisual(display);
                return;
            }
        }
        // The configuration lambda runs before the display joins the world, so it never appears
        // untagged or unscaled.
        ItemDisplay display = mob.getWorld().spawn(mob.getLocation(), ItemDisplay.class, visual -> {
            visual.setItemStack(creatureItems.createVisual(definition));
            visual.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.FIXED);
            visual.setBillboard(Display.Billboard.FIXED);
            visual.setGravity(false);
            visual.setInvulnerable(true);
            // The display is not saved with the chunk; it is recreated by ensureVisual after loads
            // instead of piling up duplicates.
            visual.setPersistent(false);
            visual.setSilent(true);
            visual.setViewRange(definition.boss() ? 2.5F : 1.5F);
            visual.setShadowRadius(definition.boss() ? 1.0F : 0.35F);
            visual.setShadowStrength(0.8F);
            visual.setInterpolationDuration(2);
            visual.setTeleportDuration(2);
            visual.setTransformation(creatureTransformation(definition));
            // The host mob's UUID and the creature id are stored on the display, and close and
            // onChunkUnload find displays by the creature id key.
            visual.getPersistentDataContainer().set(visualHostKey, PersistentDataType.STRING, mob.getUniqueId().toString());
            visual.getPersistentDataContainer().set(visualCreatureKey, PersistentDataType.STRING, definition.id());
            visual.addScoreboardTag("ap_realm_creature_visual");
            registerVisual(visual);
        });
        mob.addPassenger(display);
    }

    /**
     * Builds a uniform scale of visualScale with the model shifted down by visualOffset and no
     * rotation; for example, scale 1.2 and offset 0.3 give translation (0, -0.3, 0) and scale
     * (1.2, 1.2, 1.2).
     */
    private static Transformation creatureTransformation(CreatureDefinition definition) {
        float modelScale = (float) definition.visualScale();
        return new Transformation(
                new Vector3f(0.0F, (float) -definition.visualOffset(), 0.0F),
                new AxisAngle4f(),
                new Vector3f(modelScale, modelScale, modelScale),
                new AxisAngle4f());
    }

    /**
     * The owner is stored as a UUID string next to the end time. Clearing the aggression key keeps
     * a previously angered neutral creature from staying hostile after taming, and the name gains
     * the owner's name.
     */
    private void setBond(Mob mob, CreatureDefinition definition, Player owner, long until) {
        PersistentDataContainer pdc = mob.getPersistentDataContainer();
        pdc.set(ownerKey, PersistentDataType.STRING, owner.getUniqueId().toString());
        pdc.set(bondUntilKey, PersistentDataType.LONG, until);
        pdc.remove(aggressionUntilKey);
        mob.setTarget(null);
        updateCreatureName(mob, definition, owner.getName());
    }

    /**
     * Called only once the bond has expired. It also forgets the companion's fight and cooldown
     * and restores the plain name.
     */
    private void clearBond(Mob mob, CreatureDefinition definition) {
        PersistentDataContainer pdc = mob.getPersistentDataContainer();
        pdc.remove(ownerKey);
        pdc.remove(bondUntilKey);
        companionTargets.remove(mob.getUniqueId());
        nextCompanionAttack.remove(mob.getUniqueId());
        mob.setTarget(null);
        updateCreatureName(mob, definition, null);
        mob.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, mob.getLocation().add(0, 1.0, 0), 5, 0.35, 0.35, 0.35, 0.0);
    }

    /**
     * Returns the owner only while an owner string exists, the end time lies strictly in the
     * future and the string parses as a UUID; any of these failing means unbonded.
     */
    private Optional<UUID> bondedOwner(Mob mob, long now) {
        String owner = mob.getPersistentDataContainer().get(ownerKey, PersistentDataType.STRING);
        if (owner == null || bondUntil(mob) <= now) {
            return Optional.empty();
        }
        try {
            return Optional.of(UUID.fromString(owner));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    private long bondUntil(Mob mob) {
        return mob.getPersistentDataContainer().getOrDefault(bondUntilKey, PersistentDataType.LONG, 0L);
    }

    private long aggressionUntil(Mob mob) {
        return mob.getPersistentDataContainer().getOrDefault(aggressionUntilKey, PersistentDataType.LONG, 0L);
    }

    /**
     * Only the owner's own companions within 28 blocks are redirected, and a target equal to the
     * owner is ignored. Each call scans every living entity in the owner's world.
     */
    private void assignCompanions(Player owner, LivingEntity target) {
        if (!realm.isRealm(owner.getWorld()) || target.getUniqueId().equals(owner.getUniqueId())) {
            return;
        }
        long now = System.currentTimeMillis();
        for (LivingEntity living : owner.getWorld().getLivingEntities()) {
            if (!(living instanceof Mob mob) || living.getLocation().distanceSquared(owner.getLocation()) > 28.0 * 28.0) {
                continue;
            }
            if (bondedOwner(mob, now).filter(owner.getUniqueId()::equals).isPresent()) {
                companionTargets.put(mob.getUniqueId(), target.getUniqueId());
            }
        }
    }

    /**
     * Non-mob entities, players included, are never counted as companions.
     */
    private boolean sameCompanionOwner(Entity entity, UUID expectedOwner) {
        if (entity instanceof Mob mob) {
            return bondedOwner(mob, System.currentTimeMillis())
                    .filter(expectedOwner::equals)
                    .isPresent();
        }
        return false;
    }

    private void restoreLoadedCreatures() {
        for (Entity entity : realm.world().getEntities()) {
            restoreEntity(entity);
        }
    }

    /**
     * Restores creature base mobs (registration, visual, boss tracking and bar) and re-registers
     * stray visual displays; other entities are ignored.
     */
    private void restoreEntity(Entity entity) {
        if (entity instanceof Mob mob) {
            definitionOf(mob).ifPresent(definition -> {
                registerBase(mob, definition);
                ensureVisual(mob, definition);
                if (definition.boss()) {
                    activeBosses.put(definition.season(), mob.getUniqueId());
                    attachBossBar(mob, definition);
                }
            });
            return;
        }
        if (entity instanceof ItemDisplay
                && entity.getPersistentDataContainer().has(visualCreatureKey, PersistentDataType.STRING)) {
            registerVisual(entity);
        }
    }

    /**
     * Registration publishes the creature id as a JVM system property named by the prefix plus the
     * entity UUID, and records the UUID so the property can be cleared later.
     */
    private void registerBase(Entity entity, CreatureDefinition definition) {
        System.setProperty(BASE_PROPERTY + entity.getUniqueId(), definition.id());
        registeredBaseEntities.add(entity.getUniqueId());
    }

    private void unregisterBase(Entity entity) {
        System.clearProperty(BASE_PROPERTY + entity.getUniqueId());
        registeredBaseEntities.remove(entity.getUniqueId());
    }

    private void registerVisual(Entity entity) {
        // Visual displays are published under their own prefix with the fixed value "hide".
        System.setProperty(VISUAL_PROPERTY + entity.getUniqueId(), "hide");
        registeredVisualEntities.add(entity.getUniqueId());
    }

    private void unregisterVisual(Entity entity) {
        System.clearProperty(VISUAL_PROPERTY + entity.getUniqueId());
        registeredVisualEntities.remove(entity.getUniqueId());
    }

    private void pruneRegistrations() {
        pruneSet(registeredBaseEntities, BASE_PROPERTY);
        pruneSet(registeredVisualEntities, VISUAL_PROPERTY);
    }

    /**
     * Drops the property and set entry for every UUID whose entity can no longer be found or is
     * invalid, which includes entities in unloaded chunks. The explicit iterator allows removal
     * while looping.
     */
    private static void pruneSet(Set<UUID> values, String prefix) {
        Iterator<UUID> iterator = values.iterator();
        while (iterator.hasNext()) {
            UUID id = iterator.next();
            Entity entity = Bukkit.getEntity(id);
            if (entity == null || !entity.isValid()) {
                System.clearProperty(prefix + id);
                iterator.remove();
            }
        }
    }

    private void removeVisuals(Mob mob) {
        // Passengers are copied first because removing a display changes the mob's passenger list
        // while it is being iterated.
        for (Entity passenger : List.copyOf(mob.getPassengers())) {
            if (passenger instanceof ItemDisplay
                    && passenger.getPersistentDataContainer().has(visualCreatureKey, PersistentDataType.STRING)) {
                unregisterVisual(passenger);
                passenger.remove();
            }
        }
    }

    private Location randomSpawnLocation(Player player, RealmSeason season) {
        World world = player.getWorld();
        // The minimum distance is clamped to 12..64 and the maximum to at least minimum + 4 and at
        // most 96; with the defaults, candidates fall 20..48 blocks from the player.
        double minimum = Math.clamp(plugin.getConfig().getDouble("creatures.spawn-min-distance", 20.0), 12.0, 64.0);
        double maximum = Math.clamp(plugin.getConfig().getDouble("creatures.spawn-max-distance", 48.0), minimum + 4.0, 96.0);
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = ThreadLocalRandom.current().nextDouble(Math.PI * 2.0);
            double distance = ThreadLocalRandom.current().nextDouble(minimum, maximum);
            int x = (int) Math.floor(player.getLocation().getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getLocation().getZ() + Math.sin(angle) * distance);
            // Points in another season or in unloaded chunks are rejected, so spawning never loads
            // chunks; block coordinates are converted to chunk coordinates with floorDiv by 16.
            if (RealmSeason.at(x, z) != season
                    || !world.isChunkLoaded(Math.floorDiv(x, 16), Math.floorDiv(z, 16))) {
                continue;
            }
            // The spot is the block above the column's highest block, centred, and needs two
            // passable blocks for a mob to stand in it.
            Location surface = world.getHighestBlockAt(x, z).getLocation().add(0.5, 1.0, 0.5);
            if (surface.getBlock().isPassable() && surface.clone().add(0, 1, 0).getBlock().isPassable()) {
                return surface;
            }
        }
        return null;
    }

    private Location safeSurfaceLocation(World world, Location requested) {
        int x = requested.getBlockX();
        int z = requested.getBlockZ();
        Location highest = world.getHighestBlockAt(x, z).getLocation().add(0.5, 1.0, 0.5);
        // The requested point is kept only when it and the block above are passable and it lies
        // within 6 blocks vertically of the surface; otherwise, for example in caves, the surface
        // spot is used.
        if (requested.getBlock().isPassable()
                && requested.clone().add(0, 1, 0).getBlock().isPassable()
                && Math.abs(requested.getY() - highest.getY()) <= 6.0) {
            return requested.clone();
        }
        return highest;
    }

    /**
     * Weighted pick over the season's natural creatures: with weights 5, 3, 2 (total 10), a roll
     * of 6 becomes 1 after the first and -2 after the second, so the second is chosen. The total
     * must be positive, since nextInt(0) throws.
     */
    private CreatureDefinition weightedCreature(RealmSeason season) {
        List<CreatureDefinition> definitions = catalog.naturalInSeason(season);
        int total = definitions.stream().mapToInt(CreatureDefinition::spawnWeight).sum();
        int roll = ThreadLocalRandom.current().nextInt(total);
        for (CreatureDefinition definition : definitions) {
            roll -= definition.spawnWeight();
            if (roll < 0) {
                return definition;
            }
        }
        return definitions.getLast();
    }

    private int countCreatures(World world, Location center, double radius) {
        // A negative radius marks a world-wide count; it is only reached with a null center, which
        // skips the distance test anyway.
        double radiusSquared = radius < 0.0 ? -1.0 : radius * radius;
        int count = 0;
        for (LivingEntity living : world.getLivingEntities()) {
            if (definitionOf(living).isEmpty()) {
                continue;
            }
            if (center != null && living.getLocation().distanceSquared(center) > radiusSquared) {
                continue;
            }
            count++;
        }
        return count;
    }

    private boolean playerNearBossArena(RealmSeason season) {
        // The arena point lies 160 blocks further from the origin than the season anchor on each
        // axis; for example, an anchor at (-500, 300) gives (-660, 460), and an anchor coordinate
        // of 0 moves +160.
        int arenaX = season.anchorX() + (season.anchorX() >= 0 ? 160 : -160);
        int arenaZ = season.anchorZ() + (season.anchorZ() >= 0 ? 160 : -160);
        // Activation range is clamped to 32..256 blocks and compared on the horizontal plane only,
        // ignoring the player's height.
        double activation = Math.clamp(plugin.getConfig().getDouble("creatures.boss.activation-distance", 128.0), 32.0, 256.0);
        double maximumDistanceSquared = activation * activation;
        return realm.world().getPlayers().stream()
                .filter(this::eligibleTarget)
                .anyMatch(player -> {
                    double deltaX = player.getX() - arenaX;
                    double deltaZ = player.getZ() - arenaZ;
                    return deltaX * deltaX + deltaZ * deltaZ <= maximumDistanceSquared;
                });
    }

    private Mob findLoadedBoss(RealmSeason season) {
        for (LivingEntity living : realm.world().getLivingEntities()) {
            // The first loaded, living boss found for the season is taken and recorded.
            if (living instanceof Mob mob && mob.isValid() && !mob.isDead() && definitionOf(mob).filter(definition -> definition.boss() && definition.season() == season).isPresent()) {
                activeBosses.put(season, mob.getUniqueId());
                return mob;
            }
        }
        return null;
    }

    /**
     * Removes the boss entity, its registration and visuals and the bar. When setCooldown is true,
     * the normal respawn delay starts from now.
     */
    private void removeActiveBoss(RealmSeason season, boolean setCooldown) {
        Mob boss = livingMob(activeBosses.remove(season));
        if (boss != null) {
            unregisterBase(boss);
            removeVisuals(boss);
            boss.remove();
        }
        removeBossBar(season);
        if (setCooldown) {
            setBossReadyAt(season, System.currentTimeMillis() + bossRespawnMinutes() * 60_000L);
        }
    }

    private void attachBossBar(Mob boss, CreatureDefinition definition) {
        // One bar per season, created on first use; its title and colour are fixed at creation, so
        // later calls only reset visibility and progress.
        BossBar bar = bossBars.computeIfAbsent(definition.season(), ignored -> Bukkit.createBossBar(
                definition.nameJa(),
                bossColor(definition.season()),
                BarStyle.SEGMENTED_10));
        bar.setVisible(true);
        bar.setProgress(1.0);
    }

    private void updateBossBar(Mob boss, CreatureDefinition definition) {
        attachBossBar(boss, definition);
        BossBar bar = bossBars.get(definition.season());
        // Progress is health over the definition's maximum, clamped to 0..1; for example, 150 of
        // 600 gives 0.25.
        bar.setProgress(Math.clamp(boss.getHealth() / definition.maxHealth(), 0.0, 1.0));
        // ボスの近くにいるプレイヤーだけに体力バーを表示します。
        Set<Player> nearby = new HashSet<>();
        // Players within 96 blocks of the boss are added, and all others, including those who left
        // the boss's world, are removed from the bar below.
        for (Player player : boss.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(boss.getLocation()) <= 96.0 * 96.0) {
                nearby.add(player);
                if (!bar.getPlayers().contains(player)) {
                    bar.addPlayer(player);
                }
            }
        }
        // The bar's player list is copied because removePlayer changes it during the loop.
        for (Player player : List.copyOf(bar.getPlayers())) {
            if (!nearby.contains(player)) {
                bar.removePlayer(player);
            }
        }
    }

    private void removeBossBar(RealmSeason season) {
        BossBar bar = bossBars.remove(season);
        if (bar != null) {
            bar.removeAll();
            bar.setVisible(false);
        }
    }

    /**
     * Boss cooldowns are stored on the realm world's persistent data as epoch milliseconds per
     * season; an unset value of 0 means ready.
     */
    private long bossReadyAt(RealmSeason season) {
        return realm.world().getPersistentDataContainer().getOrDefault(
                bossReadyKey(season), PersistentDataType.LONG, 0L);
    }

    private void setBossReadyAt(RealmSeason season, long value) {
        realm.world().getPersistentDataContainer().set(bossReadyKey(season), PersistentDataType.LONG, value);
    }

    private NamespacedKey bossReadyKey(RealmSeason season) {
        return new NamespacedKey(plugin, "boss_ready_" + season.key());
    }

    private int bossRespawnMinutes() {
        // Respawn minutes are clamped to 1..10080, one minute up to seven days.
        return Math.clamp(plugin.getConfig().getInt("creatures.boss.respawn-minutes", 30), 1, 1440 * 7);
    }

    private Optional<Player> nearestPlayer(Location center, double radius) {
        double maximum = radius * radius;
        Player closest = null;
        // Starting the best distance at radius squared keeps only players strictly inside the
        // radius.
        double closestDistance = maximum;
        for (Player player : center.getWorld().getPlayers()) {
            if (!eligibleTarget(player)) {
                continue;
            }
            double distance = player.getLocation().distanceSquared(center);
            if (distance < closestDistance) {
                closest = player;
                closestDistance = distance;
            }
        }
        return Optional.ofNullable(closest);
    }

    /**
     * Players count only when online, alive and in survival or adventure mode; other entities only
     * when valid and alive, and null never counts.
     */
    private boolean eligibleTarget(LivingEntity entity) {
        if (entity instanceof Player player) {
            return player.isOnline() && !player.isDead()
                    && player.getGameMode() != GameMode.CREATIVE
                    && player.getGameMode() != GameMode.SPECTATOR;
        }
        return entity != null && entity.isValid() && !entity.isDead();
    }

    /**
     * Damagers that are neither living nor projectiles fired by a living shooter resolve to null,
     * which turns off every owner and companion rule in onDamage.
     */
    private static LivingEntity resolveAttacker(Entity entity) {
        if (entity instanceof LivingEntity living) {
            return living;
        }
        if (entity instanceof Projectile projectile
                && projectile.getShooter() instanceof LivingEntity shooter) {
            return shooter;
        }
        return null;
    }

    private static LivingEntity livingEntity(UUID id) {
        if (id == null) {
            return null;
        }
        Entity entity = Bukkit.getEntity(id);
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * Returns null unless the UUID names a loaded, valid, living Mob, so a dead or unloaded boss
     * is treated as absent.
     */
    private static Mob livingMob(UUID id) {
        LivingEntity entity = livingEntity(id);
        return entity instanceof Mob mob && mob.isValid() && !mob.isDead() ? mob : null;
    }

    private void consumeOne(Player player, ItemStack held) {
        if (player.getGameMode() == GameMode.CREATIVE) {
            return;
        }
        // Lowers the held stack by one in place; creative players keep their food.
        held.setAmount(held.getAmount() - 1);
    }

    private static void setAttribute(Mob mob, Attribute attribute, double value) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    private static void updateCreatureName(Mob mob, CreatureDefinition definition, String ownerName) {
        // The name colour follows disposition: green friendly, yellow neutral, red hostile, gold
        // boss.
        NamedTextColor color = switch (definition.disposition()) {
            case FRIENDLY -> NamedTextColor.GREEN;
            case NEUTRAL -> NamedTextColor.YELLOW;
            case HOSTILE -> NamedTextColor.RED;
            case BOSS -> NamedTextColor.GOLD;
        };
        Component name = Component.text(definition.nameJa(), color);
        // A bonded creature's name gets a heart and the owner's name; a null owner name restores
        // the plain title.
        if (ownerName != null) {
            name = name.append(Component.text(" ♥ " + ownerName, NamedTextColor.LIGHT_PURPLE));
        }
        mob.customName(name);
        mob.setCustomNameVisible(true);
    }

    /**
     * Formats seconds as whole minutes plus leftover seconds, leaving out a zero remainder: 90
     * gives "1分30秒" and 120 gives "2分".
     */
    private static String formatDuration(int seconds) {
        Duration duration = Duration.ofSeconds(seconds);
        long minutes = duration.toMinutes();
        long remainder = duration.minusMinutes(minutes).toSeconds();
        return minutes + "分" + (remainder == 0 ? "" : remainder + "秒");
    }

    /**
     * Seasonal catalog id of the raw material that hostile creatures of each season can drop.
     */
    private static String rawMaterialId(RealmSeason season) {
        return switch (season) {
            case SPRING -> "raw_vernalite";
            case SUMMER -> "raw_solarium";
            case AUTUMN -> "raw_amberite";
            case WINTER -> "raw_frostsilver";
        };
    }

    /**
     * Seasonal catalog id of the core item that a season's boss drops two of.
     */
    private static String seasonCoreId(RealmSeason season) {
        return switch (season) {
            case SPRING -> "bloom_core";
            case SUMMER -> "tide_core";
            case AUTUMN -> "harvest_core";
            case WINTER -> "aurora_core";
        };
    }

    private static BarColor bossColor(RealmSeason season) {
        return switch (season) {
            case SPRING -> BarColor.PINK;
            case SUMMER -> BarColor.YELLOW;
            case AUTUMN -> BarColor.RED;
            case WINTER -> BarColor.BLUE;
        };
    }

    /**
     * タスクと補助エンティティを終了します。
     */
    @Override
    public void close() {
        // Tasks are cancelled and nulled, so close can run more than once without error.
        if (spawnTask != null) {
            spawnTask.cancel();
            spawnTask = null;
        }
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        if (bossTask != null) {
            bossTask.cancel();
            bossTask = null;
        }
        for (BossBar bar : bossBars.values()) {
            bar.removeAll();
            bar.setVisible(false);
        }
        bossBars.clear();
        if (realm.world() != null) {
            // The entity list is copied because removing displays while iterating the live list
            // could change it.
            for (Entity entity : new ArrayList<>(realm.world().getEntities())) {
                if (entity instanceof ItemDisplay
                        && entity.getPersistentDataContainer().has(visualCreatureKey, PersistentDataType.STRING)) {
                    unregisterVisual(entity);
                    entity.remove();
                }
            }
        }
        // Every recorded property is cleared, including those for entities in unloaded chunks, so
        // none remain after shutdown.
        for (UUID id : Set.copyOf(registeredBaseEntities)) {
            System.clearProperty(BASE_PROPERTY + id);
        }
        for (UUID id : Set.copyOf(registeredVisualEntities)) {
            System.clearProperty(VISUAL_PROPERTY + id);
        }
        registeredBaseEntities.clear();
        registeredVisualEntities.clear();
        companionTargets.clear();
        nextCompanionAttack.clear();
        nextBossAbility.clear();
    }
}
