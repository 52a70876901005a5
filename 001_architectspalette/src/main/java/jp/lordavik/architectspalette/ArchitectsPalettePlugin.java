/*
 * Bootstraps the whole plugin: on enable it loads the block, seasonal and creature catalogs,
 * builds item factories and block-state mapping on top of them, registers recipes, starts the
 * realm world and its services, wires event listeners and the command, then starts the timed
 * services. Any RuntimeException during this sequence is logged and the plugin disables itself, so
 * onDisable must cope with a half-built object. The service fields are kept only for shutdown and
 * configuration reload; everything else lives as locals passed into constructors. send gives every
 * message the configurable prefix.
 */
package jp.lordavik.architectspalette;

import java.util.Objects;

import jp.lordavik.architectspalette.block.CustomBlockStates;
import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.catalog.CreatureCatalog;
import jp.lordavik.architectspalette.catalog.SeasonalItemCatalog;
import jp.lordavik.architectspalette.command.PaletteCommand;
import jp.lordavik.architectspalette.compat.GeyserBundleService;
import jp.lordavik.architectspalette.dimension.RealmAmbienceService;
import jp.lordavik.architectspalette.dimension.RealmProtectionListener;
import jp.lordavik.architectspalette.dimension.RealmWorldManager;
import jp.lordavik.architectspalette.gameplay.RealmCreatureService;
import jp.lordavik.architectspalette.gameplay.SeasonalEquipmentService;
import jp.lordavik.architectspalette.gate.RealmGateService;
import jp.lordavik.architectspalette.item.CreatureItems;
import jp.lordavik.architectspalette.item.CustomBlockItems;
import jp.lordavik.architectspalette.item.RealmItems;
import jp.lordavik.architectspalette.item.SeasonalItems;
import jp.lordavik.architectspalette.listener.CustomBlockListener;
import jp.lordavik.architectspalette.menu.CatalogMenu;
import jp.lordavik.architectspalette.menu.SeasonalItemMenu;
import jp.lordavik.architectspalette.recipe.RealmRecipeRegistrar;
import jp.lordavik.architectspalette.recipe.RecipeRegistrar;
import jp.lordavik.architectspalette.recipe.SeasonalRecipeRegistrar;
import jp.lordavik.architectspalette.resource.ResourcePackService;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class ArchitectsPalettePlugin extends JavaPlugin {
    /**
     * One MiniMessage parser reused by send for every message prefix.
     */
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * These fields stay null if enable throws before reaching their assignment, which is why
     * onDisable and reloadRuntimeConfiguration null-check each one.
     */
    private RecipeRegistrar recipes;
    private ResourcePackService resourcePack;
    private RealmWorldManager realm;
    private RealmGateService gate;
    private RealmAmbienceService ambience;
    private SeasonalEquipmentService seasonalEquipment;
    private RealmCreatureService creatures;

    @Override
    public void onEnable() {
        // Writes the bundled default config to disk only when none exists yet, so reads from
        // getConfig() later in enable and in send have a file to start from.
        saveDefaultConfig();
        try {
            // Catalogs load in dependency order: the seasonal catalog takes the block catalog, and
            // the creature catalog takes both.
            BlockCatalog catalog = BlockCatalog.load(this);
            SeasonalItemCatalog seasonalCatalog = SeasonalItemCatalog.load(this, catalog);
            CreatureCatalog creatureCatalog = CreatureCatalog.load(this, catalog, seasonalCatalog);
            CustomBlockItems items = new CustomBlockItems(this, catalog);
            SeasonalItems seasonalItems = new SeasonalItems(this, seasonalCatalog);
            CreatureItems creatureItems = new CreatureItems(this, creatureCatalog);
            RealmItems realmItems = new RealmItems(this);
            CustomBlockStates states = new CustomBlockStates(catalog);

            recipes = new RecipeRegistrar(this, catalog, items, seasonalCatalog);
            // The base registrar registers first and is then passed to the seasonal and realm
            // registrars.
            recipes.registerAll();
            new SeasonalRecipeRegistrar(this, catalog, seasonalCatalog, items, seasonalItems, recipes).registerAll();
            new RealmRecipeRegistrar(this, catalog, items, realmItems, recipes).register();

            realm = new RealmWorldManager(this, catalog, states);
            // The realm manager is started before the gate service is constructed with it and
            // asked to ensure the gate.
            realm.start();
            gate = new RealmGateService(this, catalog, states, realmItems, realm);
            gate.ensureRealmGate();
            ambience = new RealmAmbienceService(this, realm);
            seasonalEquipment = new SeasonalEquipmentService(this, seasonalItems);
            creatures = new RealmCreatureService(this, realm, states, creatureCatalog, creatureItems, seasonalCatalog, seasonalItems);

            CatalogMenu menu = new CatalogMenu(this, catalog, seasonalCatalog, items, realmItems);
            SeasonalItemMenu seasonalMenu = new SeasonalItemMenu(this, catalog, seasonalCatalog, seasonalItems);
            resourcePack = new ResourcePackService(this, recipes);
            GeyserBundleService geyserBundle = new GeyserBundleService(this);
            geyserBundle.export();

            // Listeners and the command are all wired before any start() call below, so the timed
            // services begin only after event handling is in place.
            getServer().getPluginManager().registerEvents(new RealmProtectionListener(realm), this);
            getServer().getPluginManager().registerEvents(ambience, this);
            getServer().getPluginManager().registerEvents(gate, this);
            getServer().getPluginManager().registerEvents(new CustomBlockListener(this, states, items, seasonalCatalog, seasonalItems), this);
            getServer().getPluginManager().registerEvents(seasonalEquipment, this);
            getServer().getPluginManager().registerEvents(creatures, this);
            getServer().getPluginManager().registerEvents(menu, this);
            getServer().getPluginManager().registerEvents(seasonalMenu, this);
            getServer().getPluginManager().registerEvents(resourcePack, this);

            PaletteCommand commandHandler = new PaletteCommand(this, catalog, items, states, menu, resourcePack, realmItems, realm, gate,
                    seasonalCatalog, seasonalItems, seasonalMenu, geyserBundle, creatureCatalog, creatureItems, creatures);
            // A missing command entry makes requireNonNull throw a NullPointerException, which the
            // RuntimeException handler below turns into a disabled plugin.
            PluginCommand command = Objects.requireNonNull(getCommand("architectspalette"), "plugin.ymlのコマンド定義がありません");
            command.setExecutor(commandHandler);
            command.setTabCompleter(commandHandler);

            // Start calls come last; if one throws, the services already assigned are still closed
            // through onDisable.
            resourcePack.start();
            ambience.start();
            seasonalEquipment.start();
            creatures.start();
            // The middle count adds seasonal items, creature foods and creature rewards; the block
            // and mob counts come from their own catalogs.
            getLogger().info("ArchitectsPaletteを有効化しました（" + catalog.all().size() + "ブロック / "
                    + (seasonalCatalog.all().size() + creatureCatalog.foods().size() + creatureCatalog.rewards().size()) + "独立アイテム / "
                    + creatureCatalog.creatures().size() + "専用Mob）");
        } catch (RuntimeException ex) {
            getLogger().severe("起動に失敗しました: " + ex.getMessage());
            ex.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // Recipes are unregistered first and the realm manager is closed last, after the gate,
        // ambience and creature services that were built on it.
        if (recipes != null) recipes.unregisterAll();
        if (resourcePack != null) resourcePack.close();
        if (gate != null) gate.close();
        if (ambience != null) ambience.close();
        if (seasonalEquipment != null) seasonalEquipment.close();
        if (creatures != null) creatures.close();
        if (realm != null) realm.close();
    }

    public void reloadRuntimeConfiguration() {
        // The config is reloaded first so the services below see fresh values; only the resource
        // pack, realm and gate services are reloaded here.
        reloadConfig();
        if (resourcePack != null) resourcePack.reload();
        if (realm != null) realm.reloadConfiguration();
        if (gate != null) {
            // After the gate reloads its settings it is asked again to ensure the realm gate
            // exists.
            gate.reloadConfiguration();
            gate.ensureRealmGate();
        }
    }

    public void send(CommandSender recipient, Component message) {
        // The prefix is read on every call, so a reloaded prefix takes effect at once; the
        // built-in default applies when the key is absent.
        String prefixSource = getConfig().getString("messages.prefix",
                "<gold><bold>ArchitectsPalette</bold></gold> <dark_gray>»</dark_gray> ");
        // The message is appended after the deserialized prefix, so it shows after it.
        recipient.sendMessage(miniMessage.deserialize(prefixSource).append(message));
    }
}
