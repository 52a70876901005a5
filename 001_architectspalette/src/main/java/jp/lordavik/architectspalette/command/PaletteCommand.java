/*
 * Implements the /ap command tree and its tab completion. onCommand lowercases the first argument
 * and dispatches English or Japanese aliases to a private handler. Each handler checks the sender
 * type and permission, validates its arguments, and then calls one of the injected catalogs, item
 * factories, menus or realm services. Results go back through plugin.send. The class keeps no
 * state besides the final collaborator references set in the constructor, so handlers can run in
 * any order. onTabComplete follows the same subcommand layout, offers admin-only words only when
 * the sender holds the matching permission, and then filters the candidates by the partly typed
 * word.
 */
package jp.lordavik.architectspalette.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import jp.lordavik.architectspalette.ArchitectsPalettePlugin;
import jp.lordavik.architectspalette.block.CustomBlockStates;
import jp.lordavik.architectspalette.catalog.BlockCatalog;
import jp.lordavik.architectspalette.catalog.CreatureCatalog;
import jp.lordavik.architectspalette.catalog.SeasonalItemCatalog;
import jp.lordavik.architectspalette.compat.GeyserBundleService;
import jp.lordavik.architectspalette.dimension.RealmSeason;
import jp.lordavik.architectspalette.dimension.RealmWorldManager;
import jp.lordavik.architectspalette.gameplay.RealmCreatureService;
import jp.lordavik.architectspalette.gate.RealmGateService;
import jp.lordavik.architectspalette.item.CreatureItems;
import jp.lordavik.architectspalette.item.CustomBlockItems;
import jp.lordavik.architectspalette.item.RealmItems;
import jp.lordavik.architectspalette.item.SeasonalItems;
import jp.lordavik.architectspalette.menu.CatalogMenu;
import jp.lordavik.architectspalette.menu.SeasonalItemMenu;
import jp.lordavik.architectspalette.model.CreatureDefinition;
import jp.lordavik.architectspalette.model.CreatureFoodDefinition;
import jp.lordavik.architectspalette.model.CustomBlockDefinition;
import jp.lordavik.architectspalette.model.SeasonalItemDefinition;
import jp.lordavik.architectspalette.resource.ResourcePackService;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** 建築パレットの全公開コマンドを実装する。 */
public final class PaletteCommand implements CommandExecutor, TabCompleter {
    /**
     * These sixteen collaborators are assigned once in the constructor and never reassigned. Every
     * handler reaches the server only through them, through the plugin's send helper and through
     * the static Bukkit lookups.
     */
    private final ArchitectsPalettePlugin plugin;
    private final BlockCatalog catalog;
    private final CustomBlockItems items;
    private final CustomBlockStates states;
    private final CatalogMenu menu;
    private final ResourcePackService resourcePack;
    private final RealmItems realmItems;
    private final RealmWorldManager realm;
    private final RealmGateService gate;
    private final SeasonalItemCatalog seasonalCatalog;
    private final SeasonalItems seasonalItems;
    private final SeasonalItemMenu seasonalMenu;
    private final GeyserBundleService geyserBundle;
    private final CreatureCatalog creatureCatalog;
    private final CreatureItems creatureItems;
    private final RealmCreatureService creatureService;

    /**
     * Stores each collaborator exactly as passed, with no null checks. A null here would only show
     * up when the subcommand that uses that service runs.
     */
    public PaletteCommand(
            ArchitectsPalettePlugin plugin,
            BlockCatalog catalog,
            CustomBlockItems items,
            CustomBlockStates states,
            CatalogMenu menu,
            ResourcePackService resourcePack,
            RealmItems realmItems,
            RealmWorldManager realm,
            RealmGateService gate,
            SeasonalItemCatalog seasonalCatalog,
            SeasonalItems seasonalItems,
            SeasonalItemMenu seasonalMenu,
            GeyserBundleService geyserBundle,
            CreatureCatalog creatureCatalog,
            CreatureItems creatureItems,
            RealmCreatureService creatureService
    ) {
        this.plugin = plugin;
        this.catalog = catalog;
        this.items = items;
        this.states = states;
        this.menu = menu;
        this.resourcePack = resourcePack;
        this.realmItems = realmItems;
        this.realm = realm;
        this.gate = gate;
        this.seasonalCatalog = seasonalCatalog;
        this.seasonalItems = seasonalItems;
        this.seasonalMenu = seasonalMenu;
        this.geyserBundle = geyserBundle;
        this.creatureCatalog = creatureCatalog;
        this.creatureItems = creatureItems;
        this.creatureService = creatureService;
    }

    /**
     * Every branch returns true, so Bukkit never falls back to printing the usage text from the
     * plugin descriptor. Errors are sent as red messages instead. Lowercasing with Locale.ROOT
     * keeps matching independent of the server's default locale, and it leaves the Japanese
     * aliases unchanged.
     */
    @Override
    public boolean onCommand(
            @NotNull CommandSender sender,
            @NotNull Command command,
            @NotNull String label,
            @NotNull String[] args
    ) {
        // A bare "/ap" behaves like "/ap menu" with no theme filter and page index 0.
        if (args.length == 0) {
            return openMenu(sender, null, 0);
        }
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "menu", "catalog", "図鑑" -> {
                // "all" in any letter case is turned into a null theme, which the menu reads as
                // unfiltered. The page is typed one-based and stored zero-based: "3" becomes index
                // 2. "0", "-2" or "abc" fall back to 1 through parsePositiveInt and so open index
                // 0.
                String theme = args.length >= 2 && !args[1].equalsIgnoreCase("all") ? args[1] : null;
                int page = args.length >= 3 ? parsePositiveInt(args[2], 1) - 1 : 0;
                yield openMenu(sender, theme, page);
            }
            // For list, items and mobs the second argument is optional. When it is missing, null
            // is passed and the handler shows every theme or season.
            case "list", "一覧" -> list(sender, args.length >= 2 ? args[1] : null);
            case "recipe", "レシピ" -> recipe(sender, args);
            case "give", "配布" -> give(sender, args);
            case "items", "アイテム" -> openSeasonalMenu(sender, args.length >= 2 ? args[1] : null);
            case "item", "装備" -> seasonalItem(sender, args);
            case "pack", "パック" -> sendPack(sender, args);
            case "geyser", "統合版" -> geyser(sender, args);
            case "inspect", "調査" -> inspect(sender);
            case "gate", "ゲート" -> gate(sender, args);
            case "realm", "dimension", "建創界", "ディメンション" -> realm(sender, args);
            case "mobs", "moblist", "生物一覧" -> creatureList(sender, args.length >= 2 ? args[1] : null);
            case "mob", "creature", "生物" -> creature(sender, args);
            case "reload" -> reload(sender);
            case "help", "?" -> showHelp(sender);
            // Unknown subcommands still return true, so the error message here is the only
            // feedback the sender gets.
            default -> {
                plugin.send(sender, Component.text("不明なサブコマンドです。/ap help を確認してください。", NamedTextColor.RED));
                yield true;
            }
        };
    }

    /**
     * Player-facing usages are always listed. The admin usages appear only for senders holding the
     * broad architectspalette.admin node, while each admin handler checks its own narrower node.
     * What is listed here and what is allowed are therefore decided separately.
     */
    private boolean showHelp(CommandSender sender) {
        plugin.send(sender, Component.text("/ap menu [theme] [page]", NamedTextColor.AQUA).append(Component.text(" - ブロック図鑑", NamedTextColor.GRAY)));
        plugin.send(sender, Component.text("/ap list [theme]", NamedTextColor.AQUA).append(Component.text(" - ID一覧", NamedTextColor.GRAY)));
        plugin.send(sender, Component.text("/ap recipe <id>", NamedTextColor.AQUA).append(Component.text(" - クラフト材料", NamedTextColor.GRAY)));
        plugin.send(sender, Component.text("/ap inspect", NamedTextColor.AQUA).append(Component.text(" - 見ているブロックを調査", NamedTextColor.GRAY)));
        plugin.send(sender, Component.text("/ap items [season]", NamedTextColor.AQUA).append(Component.text(" - 季節素材・装備図鑑", NamedTextColor.GRAY)));
        plugin.send(sender, Component.text("/ap item recipe <id>", NamedTextColor.AQUA).append(Component.text(" - 独立アイテムのレシピ", NamedTextColor.GRAY)));
        plugin.send(sender, Component.text("/ap geyser", NamedTextColor.AQUA).append(Component.text(" - 内蔵統合版セットの場所", NamedTextColor.GRAY)));
        plugin.send(sender, Component.text("/ap gate recipe", NamedTextColor.LIGHT_PURPLE).append(Component.text(" - 建創界ゲートの構築方法", NamedTextColor.GRAY)));
        plugin.send(sender, Component.text("/ap realm info", NamedTextColor.LIGHT_PURPLE).append(Component.text(" - 専用ディメンション情報", NamedTextColor.GRAY)));
        plugin.send(sender, Component.text("/ap realm season", NamedTextColor.LIGHT_PURPLE).append(Component.text(" - 四季バイオーム案内", NamedTextColor.GRAY)));
        plugin.send(sender, Component.text("/ap mobs [season]", NamedTextColor.LIGHT_PURPLE).append(Component.text(" - 専用Mob一覧", NamedTextColor.GRAY)));
        plugin.send(sender, Component.text("/ap mob food [season]", NamedTextColor.LIGHT_PURPLE).append(Component.text(" - 仲間化用の食料一覧", NamedTextColor.GRAY)));
        if (sender.hasPermission("architectspalette.admin")) {
            plugin.send(sender, Component.text("/ap give <player> <id> [amount]", NamedTextColor.GOLD));
            plugin.send(sender, Component.text("/ap item give <player> <id> [amount]", NamedTextColor.GOLD));
            plugin.send(sender, Component.text("/ap pack [player] / /ap reload", NamedTextColor.GOLD));
            plugin.send(sender, Component.text("/ap gate give [player] [amount] / /ap gate repair / /ap realm tp [player] / /ap realm season <季節> [player]", NamedTextColor.GOLD));
            plugin.send(sender, Component.text("/ap mob summon <id> / /ap mob boss <season> / /ap mob givefood <player> <id> [amount]", NamedTextColor.GOLD));
        }
        return true;
    }

    /**
     * The menu is an inventory view, so console senders are refused before the permission check.
     * The theme (possibly null) and the zero-based page are forwarded unchanged for the menu to
     * interpret.
     */
    private boolean openMenu(CommandSender sender, String theme, int page) {
        if (!(sender instanceof Player player)) {
            plugin.send(sender, Component.text("このコマンドはゲーム内で実行してください。", NamedTextColor.RED));
            return true;
        }
        if (!player.hasPermission("architectspalette.use")) {
            noPermission(player);
            return true;
        }
        menu.open(player, theme, page);
        return true;
    }

    /**
     * A missing season or "all" stays null, which seasonalMenu.open receives as unfiltered. Any
     * other value must match RealmSeason.fromKey. An unknown key stops here with the list of valid
     * keys instead of quietly opening the unfiltered menu.
     */
    private boolean openSeasonalMenu(CommandSender sender, String seasonValue) {
        if (!(sender instanceof Player player)) {
            plugin.send(sender, Component.text("このコマンドはゲーム内で実行してください。", NamedTextColor.RED));
            return true;
        }
        if (!player.hasPermission("architectspalette.use")) {
            noPermission(player);
            return true;
        }
        RealmSeason season = null;
        if (seasonValue != null && !seasonValue.equalsIgnoreCase("all")) {
            var parsed = RealmSeason.fromKey(seasonValue);
            if (parsed.isEmpty()) {
                plugin.send(player, Component.text("季節は spring / summer / autumn / winter から指定してください。", NamedTextColor.RED));
                return true;
            }
            season = parsed.get();
        }
        seasonalMenu.open(player, season);
        return true;
    }

    /**
     * When no action is given the default is "menu", so "/ap item" alone opens the seasonal menu.
     * Index 0 holds "item" and index 1 the action, so each sub-handler reads its own arguments
     * from index 2 onward.
     */
    private boolean seasonalItem(CommandSender sender, String[] args) {
        String action = args.length >= 2 ? args[1].toLowerCase(Locale.ROOT) : "menu";
        return switch (action) {
            case "menu", "図鑑" -> openSeasonalMenu(sender, args.length >= 3 ? args[2] : null);
            case "list", "一覧" -> seasonalItemList(sender, args.length >= 3 ? args[2] : null);
            case "recipe", "レシピ" -> seasonalItemRecipe(sender, args);
            case "give", "配布" -> seasonalItemGive(sender, args);
            default -> {
                plugin.send(sender, Component.text("使い方: /ap item menu|list|recipe|give", NamedTextColor.RED));
                yield true;
            }
        };
    }

    /**
     * Prints one line: a label, the count and the joined ids. The label is the season's Japanese
     * name, or the fixed all-seasons text when no season or "all" is given. Unlike
     * openSeasonalMenu, an unknown season key gets a shorter error without the list of valid keys.
     */
    private boolean seasonalItemList(CommandSender sender, String seasonValue) {
        if (!sender.hasPermission("architectspalette.use")) {
            noPermission(sender);
            return true;
        }
        List<SeasonalItemDefinition> definitions;
        String label;
        if (seasonValue != null && !seasonValue.equalsIgnoreCase("all")) {
            var season = RealmSeason.fromKey(seasonValue);
            if (season.isEmpty()) {
                plugin.send(sender, Component.text("季節が見つかりません。", NamedTextColor.RED));
                return true;
            }
            // A season that exists but has no items is not an error: it prints a count of 0 and an
            // empty id string.
            definitions = seasonalCatalog.inSeason(season.get());
            label = season.get().nameJa();
        } else {
            definitions = List.copyOf(seasonalCatalog.all());
            label = "全季節";
        }
        // Joins the ids with ", " by pairwise concatenation. Ids a, b, c give "a, b, c", and an
        // empty list gives "" through orElse.
        String ids = definitions.stream()
                .map(definition -> definition.id())
                .reduce((left, right) -> left + ", " + right)
                .orElse("");
        plugin.send(sender, Component.text(label + " (" + definitions.size() + "種): " + ids, NamedTextColor.WHITE));
        return true;
    }

    /**
     * No Player check is made, so the console can also ask for a recipe. The id is args[2] because
     * args[1] is the "recipe" action. How the recipe is shown is left entirely to
     * seasonalMenu.showRecipe.
     */
    private boolean seasonalItemRecipe(CommandSender sender, String[] args) {
        if (!sender.hasPermission("architectspalette.use")) {
            noPermission(sender);
            return true;
        }
        if (args.length < 3) {
            plugin.send(sender, Component.text("使い方: /ap item recipe <id>", NamedTextColor.RED));
            return true;
        }
        var definition = seasonalCatalog.find(args[2]);
        if (definition.isEmpty()) {
            plugin.send(sender, Component.text("独立アイテムIDが見つかりません: " + args[2], NamedTextColor.RED));
            return true;
        }
        seasonalMenu.showRecipe(sender, definition.get());
        return true;
    }

    /**
     * Giving needs the item-specific admin node. The target must be online and match the name
     * exactly, because getPlayerExact does no partial-name matching. The item id is read only
     * after the player has been found.
     */
    private boolean seasonalItemGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("architectspalette.admin.item")) {
            noPermission(sender);
            return true;
        }
        if (args.length < 4) {
            plugin.send(sender, Component.text("使い方: /ap item give <player> <id> [amount]", NamedTextColor.RED));
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            plugin.send(sender, Component.text("オンラインのプレイヤーが見つかりません。", NamedTextColor.RED));
            return true;
        }
        var definition = seasonalCatalog.find(args[3]);
        if (definition.isEmpty()) {
            plugin.send(sender, Component.text("独立アイテムIDが見つかりません: " + args[3], NamedTextColor.RED));
            return true;
        }
        // The amount is limited to 1..2304, which is 36 stacks of 64. "5000" becomes 2304, and
        // "0", "-1" or "x" become 1 through the parsePositiveInt fallback. With no amount argument
        // one item is given.
        int amount = args.length >= 5 ? Math.clamp(parsePositiveInt(args[4], 1), 1, 36 * 64) : 1;
        int remaining = amount;
        // Splits the amount into stacks of the definition's own stack size: with stackSize 16 and
        // amount 40 the stacks are 16, 16 and 8. addItem returns what did not fit, and that is
        // dropped at the player's location, so a full inventory does not lose items.
        while (remaining > 0) {
            int stackSize = Math.min(definition.get().stackSize(), remaining);
            ItemStack stack = seasonalItems.create(definition.get(), stackSize);
            target.getInventory().addItem(stack).values()
                    .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
            remaining -= stackSize;
        }
        // The message reports the requested amount, whether the items went into the inventory or
        // were dropped on the ground.
        plugin.send(sender, Component.text(target.getName() + "へ" + definition.get().nameJa() + "を" + amount + "個渡しました。", NamedTextColor.GREEN));
        return true;
    }

    /**
     * With a theme, an empty result is reported as an unknown theme, so a theme id that exists but
     * holds no blocks gets the same message. With no theme or "all", it prints the total block
     * count and the list of theme ids instead of block ids.
     */
    private boolean list(CommandSender sender, String themeId) {
        if (!sender.hasPermission("architectspalette.use")) {
            noPermission(sender);
            return true;
        }
        if (themeId != null && !themeId.equalsIgnoreCase("all")) {
            var filtered = catalog.inTheme(themeId);
            if (filtered.isEmpty()) {
                plugin.send(sender, Component.text("テーマが見つかりません: " + themeId, NamedTextColor.RED));
                return true;
            }
            // Joins the same way as the seasonal list: ids x, y give "x, y". The count comes from
            // the filtered list, not from the whole catalog.
            String ids = filtered.stream().map(CustomBlockDefinition::id).reduce((a, b) -> a + ", " + b).orElse("");
            plugin.send(sender, Component.text(themeId + " (" + filtered.size() + "): " + ids, NamedTextColor.WHITE));
            return true;
        }
        plugin.send(sender, Component.text("全" + catalog.all().size() + "種類 / テーマ: " + String.join(", ", catalog.themeIds()), NamedTextColor.GREEN));
        return true;
    }

    /**
     * Needs only the use permission and works from the console as well. The id is args[1]. An
     * unknown id is reported through unknownBlock, and nothing else is sent.
     */
    private boolean recipe(CommandSender sender, String[] args) {
        if (!sender.hasPermission("architectspalette.use")) {
            noPermission(sender);
            return true;
        }
        if (args.length < 2) {
            plugin.send(sender, Component.text("使い方: /ap recipe <id>", NamedTextColor.RED));
            return true;
        }
        Optional<CustomBlockDefinition> definition = catalog.find(args[1]);
        if (definition.isEmpty()) {
            unknownBlock(sender, args[1]);
            return true;
        }
        // The block menu tells the same lines when an entry is clicked: a mining drop instead of a
        // crafting recipe, and a building part's source block with the counts of its shape.
        menu.describe(sender, definition.get());
        return true;
    }

    /**
     * Mirrors seasonalItemGive but reads the player at args[1] and the id at args[2], because
     * there is no action word in between. It also checks the separate give node.
     */
    private boolean give(CommandSender sender, String[] args) {
        if (!sender.hasPermission("architectspalette.admin.give")) {
            noPermission(sender);
            return true;
        }
        if (args.length < 3) {
            plugin.send(sender, Component.text("使い方: /ap give <player> <id> [amount]", NamedTextColor.RED));
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            plugin.send(sender, Component.text("オンラインのプレイヤーが見つかりません。", NamedTextColor.RED));
            return true;
        }
        Optional<CustomBlockDefinition> definition = catalog.find(args[2]);
        if (definition.isEmpty()) {
            unknownBlock(sender, args[2]);
            return true;
        }
        // Same limits as the seasonal give: 1..2304, with non-numeric or non-positive input
        // becoming 1.
        int amount = args.length >= 4 ? Math.clamp(parsePositiveInt(args[3], 1), 1, 36 * 64) : 1;
        int remaining = amount;
        while (remaining > 0) {
            // Block items are always split into stacks of 64, whatever the definition says. An
            // amount of 150 gives stacks of 64, 64 and 22, and any stack that does not fit is
            // dropped at the target's location.
            int stackSize = Math.min(64, remaining);
            ItemStack stack = items.create(definition.get(), stackSize);
            target.getInventory().addItem(stack).values()
                    .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
            remaining -= stackSize;
        }
        plugin.send(sender, Component.text(target.getName() + "へ" + definition.get().nameJa() + "を" + amount + "個渡しました。", NamedTextColor.GREEN));
        return true;
    }

    /**
     * The target is the named player if one is given, otherwise the sender if it is a player.
     * Console without a name, or a name that is not online, both end at the same error.
     */
    private boolean sendPack(CommandSender sender, String[] args) {
        if (!sender.hasPermission("architectspalette.admin.pack")) {
            noPermission(sender);
            return true;
        }
        Player target = args.length >= 2 ? Bukkit.getPlayerExact(args[1])
                : sender instanceof Player self ? self : null;
        if (target == null) {
            plugin.send(sender, Component.text("対象プレイヤーを指定してください。", NamedTextColor.RED));
            return true;
        }
        // Bedrock connections are checked first so that no Java pack is pushed to them; only an
        // informational line is sent. When resourcePack.send returns false nothing is printed
        // here, so any failure report is left to that service.
        if (resourcePack.isBedrockPlayer(target)) {
            plugin.send(sender, Component.text(target.getName()
                    + "は統合版接続です。GeyserのBedrockパックが使用されます。", NamedTextColor.AQUA));
        } else if (resourcePack.send(target)) {
            plugin.send(sender, Component.text(target.getName()
                    + "へリソースパックを送信しました。", NamedTextColor.GREEN));
        }
        return true;
    }

    /**
     * Showing the bundle location needs only the use permission, but the "export" or "書出" argument
     * also needs admin.pack. Export runs when it is requested or when no bundle path exists yet.
     * So the first plain "/ap geyser" also builds the bundle.
     */
    private boolean geyser(CommandSender sender, String[] args) {
        if (!sender.hasPermission("architectspalette.use")) {
            noPermission(sender);
            return true;
        }
        boolean export = args.length >= 2
                && (args[1].equalsIgnoreCase("export") || args[1].equalsIgnoreCase("書出"));
        if (export && !sender.hasPermission("architectspalette.admin.pack")) {
            noPermission(sender);
            return true;
        }
        try {
            if (export || geyserBundle.exportedPath() == null) {
                geyserBundle.export();
            }
            // Reads exportedPath again after a possible export and prints it as an absolute path.
            // The next line tells where the ZIP contents must be copied while the server is
            // stopped.
            plugin.send(sender, Component.text("Geyser統合版セット: "
                    + geyserBundle.exportedPath().toAbsolutePath(), NamedTextColor.AQUA));
            plugin.send(sender, Component.text(
                    "サーバー停止後、ZIP内のpacks、custom_mappings、extensionsを"
                            + " plugins/Geyser-Spigot/直下へコピーしてください。",
                    NamedTextColor.GRAY));
        } catch (IllegalStateException exception) {
            plugin.send(sender, Component.text(exception.getMessage(), NamedTextColor.RED));
        }
        return true;
    }

    /**
     * Needs no permission node, only a player sender. getTargetBlockExact(8) ray-traces along the
     * line of sight for at most 8 blocks and returns null when no block is within reach.
     */
    private boolean inspect(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            plugin.send(sender, Component.text("このコマンドはゲーム内で実行してください。", NamedTextColor.RED));
            return true;
        }
        Block block = player.getTargetBlockExact(8);
        if (block == null) {
            plugin.send(player, Component.text("8ブロック以内の対象を見てください。", NamedTextColor.RED));
            return true;
        }
        // states.definitionOf maps a placed block back to its catalog definition. For a custom
        // block both the catalog's logical id and the underlying material key are printed, so the
        // two identifiers can be compared. Any other block prints only its material key.
        Optional<CustomBlockDefinition> definition = states.definitionOf(block);
        if (definition.isPresent()) {
            plugin.send(player, Component.text(definition.get().nameJa() + " / " + definition.get().logicalId()
                    + " / 実体ID=" + block.getType().getKey(), NamedTextColor.GREEN));
        } else {
            plugin.send(player, Component.text("通常ブロック: " + block.getType().getKey(), NamedTextColor.GRAY));
        }
        return true;
    }

    /**
     * Defaults to "recipe", so "/ap gate" alone prints the build guide. Each action branch checks
     * its own permission: recipe and info need use, while give and repair need admin.gate.
     */
    private boolean gate(CommandSender sender, String[] args) {
        String action = args.length >= 2 ? args[1].toLowerCase(Locale.ROOT) : "recipe";
        if (action.equals("recipe") || action.equals("info") || action.equals("レシピ")) {
            if (!sender.hasPermission("architectspalette.use")) {
                noPermission(sender);
                return true;
            }
            // The guide is fixed text: frame layout, core crafting pattern and activation step.
            // Any change to the gate structure check or to the core recipe must be copied here by
            // hand.
            plugin.send(sender, Component.text("建創界ゲートは外枠5×5、内側3×3の縦型です。", NamedTextColor.LIGHT_PURPLE));
            plugin.send(sender, Component.text("上段: 聖遺物石 / 金唐草月影石 / 光る星座 / 金唐草月影石 / 聖遺物石", NamedTextColor.WHITE));
            plugin.send(sender, Component.text("中3段: 両端を残響する虚空スレート、中央3列を空洞", NamedTextColor.WHITE));
            plugin.send(sender, Component.text("下段: 聖遺物石 / 鉄枠月影石×3 / 聖遺物石", NamedTextColor.WHITE));
            plugin.send(sender, Component.text("門核クラフト: EGE / VKV / EGE（E=残響聖遺物石、G=残響色絵ガラス、V=残響虚空スレート、K=光る星座）", NamedTextColor.AQUA));
            plugin.send(sender, Component.text("完成後、門核を上辺中央の光る星座スレートへ使用してください。", NamedTextColor.YELLOW));
            return true;
        }
        if (action.equals("give") || action.equals("配布")) {
            if (!sender.hasPermission("architectspalette.admin.gate")) {
                noPermission(sender);
                return true;
            }
            // The player is at args[2] because args[1] is the action. Without a name the sender
            // receives the core. A console call without a name gets the usage line.
            Player target = args.length >= 3 ? Bukkit.getPlayerExact(args[2])
                    : sender instanceof Player self ? self : null;
            if (target == null) {
                plugin.send(sender, Component.text("使い方: /ap gate give [player] [amount]", NamedTextColor.RED));
                return true;
            }
            // Gate cores are given as a single stack limited to 1..64. createGateCore builds that
            // stack, and whatever does not fit is dropped at the target.
            int amount = args.length >= 4 ? Math.clamp(parsePositiveInt(args[3], 1), 1, 64) : 1;
            ItemStack core = realmItems.createGateCore(amount);
            target.getInventory().addItem(core).values()
                    .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
            plugin.send(sender, Component.text(target.getName() + "へ建創界の門核を" + amount + "個渡しました。",
                    NamedTextColor.GREEN));
            return true;
        }
        if (action.equals("repair") || action.equals("修復")) {
            if (!sender.hasPermission("architectspalette.admin.gate")) {
                noPermission(sender);
                return true;
            }
            // ensureRealmGate reports success as a boolean. False is shown as the realm being
            // disabled or not loaded, and no exception is handled here.
            if (gate.ensureRealmGate()) {
                plugin.send(sender, Component.text("建創界の帰還ゲートを再構築し、起動状態を検証しました。",
                        NamedTextColor.GREEN));
            } else {
                plugin.send(sender, Component.text("建創界が無効または未読込のため、帰還ゲートを修復できません。",
                        NamedTextColor.RED));
            }
            return true;
        }
        plugin.send(sender, Component.text("使い方: /ap gate recipe | /ap gate give [player] [amount] | /ap gate repair", NamedTextColor.RED));
        return true;
    }

    /**
     * Defaults to "info". The tp and season subcommands each use the admin.realm node only for the
     * parts that move players or run diagnostics.
     */
    private boolean realm(CommandSender sender, String[] args) {
        String action = args.length >= 2 ? args[1].toLowerCase(Locale.ROOT) : "info";
        if (action.equals("info") || action.equals("情報")) {
            if (!sender.hasPermission("architectspalette.use")) {
                noPermission(sender);
                return true;
            }
            // Both conditions are needed: the realm can be enabled in configuration while its
            // world is not loaded, and world() is used right below.
            if (!realm.enabled() || realm.world() == null) {
                plugin.send(sender, Component.text("建創界アルカリアは現在無効です。", NamedTextColor.RED));
                return true;
            }
            // The world border size is a double and is rounded for display. A border of 4000.0
            // prints as 4000.
            plugin.send(sender, Component.text("建創界アルカリア / world=" + realm.worldName()
                    + " / border=" + Math.round(realm.world().getWorldBorder().getSize())
                    + " / seed=" + realm.world().getSeed(), NamedTextColor.LIGHT_PURPLE));
            plugin.send(sender, Component.text(
                    "中央7建築地区と、春・夏・秋・冬の四季バイオーム、専用地層、幹線道路、季節鉱脈、ランドマークが生成されます。",
                    NamedTextColor.GRAY));
            return true;
        }
        if (action.equals("tp") || action.equals("teleport") || action.equals("移動")) {
            if (!sender.hasPermission("architectspalette.admin.realm")) {
                noPermission(sender);
                return true;
            }
            // The player is read from args[2], otherwise the sender. A missing player and an
            // unloaded realm world share one error message.
            Player target = args.length >= 3 ? Bukkit.getPlayerExact(args[2])
                    : sender instanceof Player self ? self : null;
            if (target == null || realm.world() == null) {
                plugin.send(sender, Component.text("対象プレイヤーまたは建創界が見つかりません。", NamedTextColor.RED));
                return true;
            }
            // TeleportCause.COMMAND lets teleport listeners tell this move apart from portal or
            // plugin teleports. The arrival point is chosen by the realm manager.
            target.teleport(realm.arrivalLocation(), PlayerTeleportEvent.TeleportCause.COMMAND);
            plugin.send(sender, Component.text(target.getName() + "を建創界へ移動しました。", NamedTextColor.GREEN));
            return true;
        }
        if (action.equals("season") || action.equals("seasons") || action.equals("季節")
                || action.equals("四季")) {
            // Defaults to "list" when no third argument is given. This default is handled by the
            // first branch below, so the season-key lookup further down only runs when args[2]
            // exists.
            String seasonAction = args.length >= 3 ? args[2].toLowerCase(Locale.ROOT) : "list";
            if (seasonAction.equals("list") || seasonAction.equals("info")
                    || seasonAction.equals("一覧") || seasonAction.equals("情報")) {
                if (!sender.hasPermission("architectspalette.use")) {
                    noPermission(sender);
                    return true;
                }
                // Listing needs only the use permission and does not need the realm world to be
                // loaded. It prints each season's key, biome key and anchor coordinates in the
                // order of RealmSeason.values().
                plugin.send(sender, Component.text("四季園は大神殿から640ブロック以遠に配置されています。",
                        NamedTextColor.LIGHT_PURPLE));
                for (RealmSeason season : RealmSeason.values()) {
                    plugin.send(sender, Component.text(season.nameJa() + " (" + season.key()
                            + ") / biome=" + season.biome().getKey().asString()
                            + " / anchor=" + season.anchorX() + "," + season.anchorZ(),
                            NamedTextColor.GRAY));
                }
                return true;
            }
            // Verify needs admin.realm and a loaded realm world. It sends one diagnostic line per
            // season, and the text of each line comes entirely from realm.seasonDiagnostic.
            if (seasonAction.equals("verify") || seasonAction.equals("検証")) {
                if (!sender.hasPermission("architectspalette.admin.realm")) {
                    noPermission(sender);
                    return true;
                }
                if (realm.world() == null) {
                    plugin.send(sender, Component.text("建創界が読み込まれていません。",
                            NamedTextColor.RED));
                    return true;
                }
                for (RealmSeason season : RealmSeason.values()) {
                    plugin.send(sender, Component.text(realm.seasonDiagnostic(season),
                            NamedTextColor.AQUA));
                }
                return true;
            }
            // Any other third argument is read as a season key to teleport to. The key is parsed
            // before the admin.realm check, so a sender without that node who types an unknown key
            // sees the season error, not the permission error.
            var season = RealmSeason.fromKey(args[2]);
            if (season.isEmpty()) {
                plugin.send(sender, Component.text("季節は spring / summer / autumn / winter から指定してください。",
                        NamedTextColor.RED));
                return true;
            }
            if (!sender.hasPermission("architectspalette.admin.realm")) {
                noPermission(sender);
                return true;
            }
            // The player is at args[3] here, after "realm", "season" and the key. Without one the
            // sender is teleported.
            Player target = args.length >= 4 ? Bukkit.getPlayerExact(args[3])
                    : sender instanceof Player self ? self : null;
            if (target == null || realm.world() == null) {
                plugin.send(sender, Component.text("対象プレイヤーまたは建創界が見つかりません。",
                        NamedTextColor.RED));
                return true;
            }
            target.teleport(realm.seasonLocation(season.get()), PlayerTeleportEvent.TeleportCause.COMMAND);
            plugin.send(sender, Component.text(target.getName() + "を" + season.get().nameJa()
                    + "へ移動しました。", NamedTextColor.GREEN));
            return true;
        }
        plugin.send(sender, Component.text(
                "使い方: /ap realm info | /ap realm tp [player] | /ap realm season [list|verify|spring|summer|autumn|winter] [player]",
                NamedTextColor.RED));
        return true;
    }

    /**
     * The header is fixed text per branch, and the lines follow the catalog's order for the season
     * or for all creatures. Each line shows id, Japanese name, category and favourite food id,
     * coloured by creatureColor.
     */
    private boolean creatureList(CommandSender sender, String seasonValue) {
        if (!sender.hasPermission("architectspalette.use")) {
            noPermission(sender);
            return true;
        }
        List<CreatureDefinition> definitions;
        String title;
        if (seasonValue != null && !seasonValue.equalsIgnoreCase("all")) {
            var season = RealmSeason.fromKey(seasonValue);
            if (season.isEmpty()) {
                plugin.send(sender, Component.text("季節は spring / summer / autumn / winter から指定してください。",
                        NamedTextColor.RED));
                return true;
            }
            definitions = creatureCatalog.inSeason(season.get());
            title = season.get().nameJa() + " 専用Mob 11種";
        } else {
            definitions = List.copyOf(creatureCatalog.creatures());
            title = "建創界専用Mob 全44種";
        }
        plugin.send(sender, Component.text(title, NamedTextColor.LIGHT_PURPLE));
        for (CreatureDefinition definition : definitions) {
            // This switch expression has no default, so it must cover every disposition constant.
            // Adding a constant to that enum makes it fail to compile until a case is added here
            // and in creatureColor.
            String category = switch (definition.disposition()) {
                case FRIENDLY -> "友好";
                case NEUTRAL -> "中立";
                case HOSTILE -> "敵対";
                case BOSS -> "ボス";
            };
            plugin.send(sender, Component.text(definition.id() + " — " + definition.nameJa()
                    + " [" + category + "] / 好物: " + definition.favoriteFoodId(),
                    creatureColor(definition)));
        }
        return true;
    }

    /**
     * Defaults to "list" when no action is given. The season or id arguments of each action start
     * at index 2, and admin actions check the mob node inside their own handlers.
     */
    private boolean creature(CommandSender sender, String[] args) {
        String action = args.length >= 2 ? args[1].toLowerCase(Locale.ROOT) : "list";
        return switch (action) {
            case "list", "一覧" -> creatureList(sender, args.length >= 3 ? args[2] : null);
            case "food", "foods", "食料" -> creatureFoodList(sender, args.length >= 3 ? args[2] : null);
            case "summon", "spawn", "召喚" -> creatureSummon(sender, args);
            case "boss", "ボス" -> creatureBoss(sender, args);
            case "givefood", "食料配布" -> creatureGiveFood(sender, args);
            default -> {
                plugin.send(sender, Component.text(
                        "使い方: /ap mob list [season] | /ap mob food [season] | /ap mob summon <id> | /ap mob boss <season> | /ap mob givefood <player> <id> [amount]",
                        NamedTextColor.RED));
                yield true;
            }
        };
    }

    /**
     * An unknown season gets the short error. A known season with no foods prints a header with
     * count 0 and no lines, and the count in the header is the size of the chosen list.
     */
    private boolean creatureFoodList(CommandSender sender, String seasonValue) {
        if (!sender.hasPermission("architectspalette.use")) {
            noPermission(sender);
            return true;
        }
        List<CreatureFoodDefinition> foods;
        if (seasonValue != null && !seasonValue.equalsIgnoreCase("all")) {
            var season = RealmSeason.fromKey(seasonValue);
            if (season.isEmpty()) {
                plugin.send(sender, Component.text("季節が見つかりません。", NamedTextColor.RED));
                return true;
            }
            foods = creatureCatalog.foodsInSeason(season.get());
        } else {
            foods = List.copyOf(creatureCatalog.foods());
        }
        plugin.send(sender, Component.text("建創界の仲間化用食料 " + foods.size() + "種", NamedTextColor.AQUA));
        for (CreatureFoodDefinition food : foods) {
            plugin.send(sender, Component.text(food.id() + " — " + food.nameJa()
                    + " [" + food.season().nameJa() + "]", NamedTextColor.GRAY));
        }
        return true;
    }

    /**
     * The permission is checked before the sender type, so the console without the mob node sees
     * the permission error. A console sender and a missing id share one usage message.
     */
    private boolean creatureSummon(CommandSender sender, String[] args) {
        if (!sender.hasPermission("architectspalette.admin.mob")) {
            noPermission(sender);
            return true;
        }
        if (!(sender instanceof Player player) || args.length < 3) {
            plugin.send(sender, Component.text("建創界内で /ap mob summon <id> を実行してください。", NamedTextColor.RED));
            return true;
        }
        Optional<CreatureDefinition> definition = creatureCatalog.findCreature(args[2]);
        if (definition.isEmpty()) {
            plugin.send(sender, Component.text("Mob IDが見つかりません: " + args[2], NamedTextColor.RED));
            return true;
        }
        // Spawns 1.5 blocks along +X from the player. An empty result means the service refused
        // the spawn, and the message explains this as the creature only being summonable inside
        // its own season's area of the realm.
        var result = creatureService.spawnCreature(definition.get(), player.getLocation().add(1.5, 0, 0));
        if (result.isEmpty()) {
            plugin.send(sender, Component.text("このMobは建創界の" + definition.get().season().nameJa()
                    + "内でのみ召喚できます。", NamedTextColor.RED));
            return true;
        }
        plugin.send(sender, Component.text(definition.get().nameJa() + "を召喚しました。", NamedTextColor.GREEN));
        return true;
    }

    /**
     * Needs the mob node, a valid season key and a loaded realm world. Where the boss appears is
     * decided by forceBoss, and an empty result is reported as a generic failure.
     */
    private boolean creatureBoss(CommandSender sender, String[] args) {
        if (!sender.hasPermission("architectspalette.admin.mob")) {
            noPermission(sender);
            return true;
        }
        if (args.length < 3) {
            plugin.send(sender, Component.text("使い方: /ap mob boss <spring|summer|autumn|winter>", NamedTextColor.RED));
            return true;
        }
        var season = RealmSeason.fromKey(args[2]);
        if (season.isEmpty() || realm.world() == null) {
            plugin.send(sender, Component.text("季節または建創界が見つかりません。", NamedTextColor.RED));
            return true;
        }
        var boss = creatureService.forceBoss(season.get());
        if (boss.isEmpty()) {
            plugin.send(sender, Component.text("ボスを召喚できませんでした。", NamedTextColor.RED));
            return true;
        }
        plugin.send(sender, Component.text(season.get().nameJa() + "のボスを専用闘技地点へ召喚しました。",
                NamedTextColor.GREEN));
        return true;
    }

    /**
     * Both the player and the food are looked up before either is checked, so one combined error
     * covers an offline player, an unknown food id, or both.
     */
    private boolean creatureGiveFood(CommandSender sender, String[] args) {
        if (!sender.hasPermission("architectspalette.admin.mob")) {
            noPermission(sender);
            return true;
        }
        if (args.length < 4) {
            plugin.send(sender, Component.text("使い方: /ap mob givefood <player> <food-id> [amount]",
                    NamedTextColor.RED));
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[2]);
        var food = creatureCatalog.findFood(args[3]);
        if (target == null || food.isEmpty()) {
            plugin.send(sender, Component.text("対象プレイヤーまたは食料IDが見つかりません。", NamedTextColor.RED));
            return true;
        }
        // Food is given as a single stack limited to 1..64. A request for "100" gives 64, and
        // items that do not fit are dropped at the target's location.
        int amount = args.length >= 5 ? Math.clamp(parsePositiveInt(args[4], 1), 1, 64) : 1;
        ItemStack stack = creatureItems.createFood(food.get(), amount);
        target.getInventory().addItem(stack).values()
                .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
        plugin.send(sender, Component.text(target.getName() + "へ" + food.get().nameJa()
                + "を" + amount + "個渡しました。", NamedTextColor.GREEN));
        return true;
    }

    /**
     * Maps each disposition to the colour of its list line: green friendly, yellow neutral, red
     * hostile, gold boss. Like the category switch above, it has to list every constant.
     */
    private static NamedTextColor creatureColor(CreatureDefinition definition) {
        return switch (definition.disposition()) {
            case FRIENDLY -> NamedTextColor.GREEN;
            case NEUTRAL -> NamedTextColor.YELLOW;
            case HOSTILE -> NamedTextColor.RED;
            case BOSS -> NamedTextColor.GOLD;
        };
    }

    /**
     * Reloads only what reloadRuntimeConfiguration covers. The message tells the sender that
     * changes to the block definitions need a server restart.
     */
    private boolean reload(CommandSender sender) {
        if (!sender.hasPermission("architectspalette.admin.reload")) {
            noPermission(sender);
            return true;
        }
        plugin.reloadRuntimeConfiguration();
        plugin.send(sender, Component.text("config.ymlとリソースパック配信設定を再読み込みしました。blocks.ymlの変更は再起動後に反映されます。", NamedTextColor.GREEN));
        return true;
    }

    private void unknownBlock(CommandSender sender, String id) {
        plugin.send(sender, Component.text("ブロックIDが見つかりません: " + id, NamedTextColor.RED));
    }

    private void noPermission(CommandSender sender) {
        plugin.send(sender, Component.text("権限がありません。", NamedTextColor.RED));
    }

    /**
     * Turns bad input into the fallback instead of an error. "12" gives 12, while "0", "-3", "abc"
     * and "9999999999" (too large for int, so NumberFormatException) all give the fallback.
     * Callers then apply their own upper limits.
     */
    private static int parsePositiveInt(String value, int fallback) {
        try {
            int parsed = Integer.parseInt(value);
            return parsed > 0 ? parsed : fallback;
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Only the English aliases are offered, although onCommand also accepts the Japanese ones. The
     * "realm" branches also accept "dimension". Admin-only words and player names appear only
     * where the matching permission or argument position applies.
     */
    @Override
    public List<String> onTabComplete(
            @NotNull CommandSender sender,
            @NotNull Command command,
            @NotNull String alias,
            @NotNull String[] args
    ) {
        // Starts empty. When no branch matches the argument position, the method returns an empty
        // list, so no suggestions are shown.
        List<String> candidates = new ArrayList<>();
        if (args.length == 1) {
            candidates.addAll(List.of("menu", "list", "recipe", "items", "item", "inspect", "gate", "realm", "mobs", "mob", "geyser", "help"));
            // The first-level admin words are gated on the broad admin node, not on the give, pack
            // or reload nodes that the handlers themselves check.
            if (sender.hasPermission("architectspalette.admin")) {
                candidates.addAll(List.of("give", "pack", "reload"));
            }
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("menu") || args[0].equalsIgnoreCase("list"))) {
            candidates.add("all");
            candidates.addAll(catalog.themeIds());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("items")) {
            candidates.addAll(List.of("all", "spring", "summer", "autumn", "winter"));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("mobs")) {
            candidates.addAll(List.of("all", "spring", "summer", "autumn", "winter"));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("mob")) {
            candidates.addAll(List.of("list", "food"));
            if (sender.hasPermission("architectspalette.admin.mob")) {
                candidates.addAll(List.of("summon", "boss", "givefood"));
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("mob")
                && (args[1].equalsIgnoreCase("list") || args[1].equalsIgnoreCase("food"))) {
            candidates.addAll(List.of("all", "spring", "summer", "autumn", "winter"));
        } else if (args.length == 3 && args[0].equalsIgnoreCase("mob") && args[1].equalsIgnoreCase("summon")) {
            candidates.addAll(creatureCatalog.creatureIds());
        } else if (args.length == 3 && args[0].equalsIgnoreCase("mob") && args[1].equalsIgnoreCase("boss")) {
            candidates.addAll(List.of("spring", "summer", "autumn", "winter"));
        } else if (args.length == 3 && args[0].equalsIgnoreCase("mob") && args[1].equalsIgnoreCase("givefood")) {
            // Player names are offered at the player position of each give-style command. They
            // come from the players currently online, matching the getPlayerExact lookup used when
            // the command runs.
            Bukkit.getOnlinePlayers().forEach(player -> candidates.add(player.getName()));
        } else if (args.length == 4 && args[0].equalsIgnoreCase("mob") && args[1].equalsIgnoreCase("givefood")) {
            candidates.addAll(creatureCatalog.foodIds());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("geyser")) {
            if (sender.hasPermission("architectspalette.admin.pack")) {
                candidates.add("export");
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("item")) {
            candidates.addAll(List.of("menu", "list", "recipe"));
            if (sender.hasPermission("architectspalette.admin.item")) {
                candidates.add("give");
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("item")
                && (args[1].equalsIgnoreCase("menu") || args[1].equalsIgnoreCase("list"))) {
            candidates.addAll(List.of("all", "spring", "summer", "autumn", "winter"));
        } else if (args.length == 3 && args[0].equalsIgnoreCase("item") && args[1].equalsIgnoreCase("recipe")) {
            candidates.addAll(seasonalCatalog.itemIds());
        } else if (args.length == 3 && args[0].equalsIgnoreCase("item") && args[1].equalsIgnoreCase("give")) {
            Bukkit.getOnlinePlayers().forEach(player -> candidates.add(player.getName()));
        } else if (args.length == 4 && args[0].equalsIgnoreCase("item") && args[1].equalsIgnoreCase("give")) {
            candidates.addAll(seasonalCatalog.itemIds());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("recipe")) {
            candidates.addAll(catalog.blockIds());
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("pack"))) {
            Bukkit.getOnlinePlayers().forEach(player -> candidates.add(player.getName()));
        } else if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            candidates.addAll(catalog.blockIds());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("gate")) {
            candidates.add("recipe");
            if (sender.hasPermission("architectspalette.admin.gate")) {
                candidates.add("give");
                candidates.add("repair");
            }
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("realm") || args[0].equalsIgnoreCase("dimension"))) {
            candidates.add("info");
            candidates.add("season");
            if (sender.hasPermission("architectspalette.admin.realm")) {
                candidates.add("tp");
            }
        } else if (args.length == 3 && (args[0].equalsIgnoreCase("realm") || args[0].equalsIgnoreCase("dimension"))
                && (args[1].equalsIgnoreCase("season") || args[1].equalsIgnoreCase("seasons"))) {
            candidates.addAll(List.of("list", "spring", "summer", "autumn", "winter"));
            if (sender.hasPermission("architectspalette.admin.realm")) {
                candidates.add("verify");
            }
        } else if (args.length == 3 && ((args[0].equalsIgnoreCase("gate") && args[1].equalsIgnoreCase("give")) || (
                (args[0].equalsIgnoreCase("realm") || args[0].equalsIgnoreCase("dimension"))
                        && args[1].equalsIgnoreCase("tp")))) {
            Bukkit.getOnlinePlayers().forEach(player -> candidates.add(player.getName()));
        } else if (args.length == 4 && (args[0].equalsIgnoreCase("realm") || args[0].equalsIgnoreCase("dimension"))
                && (args[1].equalsIgnoreCase("season") || args[1].equalsIgnoreCase("seasons"))
                && RealmSeason.fromKey(args[2]).isPresent()) {
            Bukkit.getOnlinePlayers().forEach(player -> candidates.add(player.getName()));
        }
        // The last argument is the word being typed. Candidates are kept when they start with it,
        // ignoring case, then sorted alphabetically and capped at 100. Typing "sp" after "/ap
        // mobs" leaves only "spring".
        String token = args[args.length - 1].toLowerCase(Locale.ROOT);
        return candidates.stream()
                .filter(candidate -> candidate.toLowerCase(Locale.ROOT).startsWith(token))
                .sorted()
                .limit(100)
                .toList();
    }
}
