// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.*;
import java.util.stream.Stream;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;

/**
 * The stand-in server: worlds, players, plugins, commands, recipes, boss bars and the scheduler,
 * plus a small driver for tests and for a person at the console. It simulates no game: events a
 * real server would fire on its own (a click, a hit, a death) are fired by whoever drives it.
 */
public final class StandInServer implements Server {
  private static final Logger MINECRAFT = Logger.getLogger("Minecraft");
  private static volatile StandInServer current;

  static {
    MINECRAFT.setUseParentHandlers(false);
    MINECRAFT.addHandler(new Handler() {
      @Override public void publish(LogRecord record) {
        StandInServer server = current;
        String message = new SimpleFormatter().formatMessage(record);
        if (server != null) server.log(null, record.getLevel(), message, record.getThrown());
        else System.out.println(message);
      }

      @Override public void flush() {
      }

      @Override public void close() {
      }
    });
  }

  private final Path workDir;
  private final StandInScheduler scheduler = new StandInScheduler(this);
  private final StandInPluginManager pluginManager = new StandInPluginManager(this);
  private final StandInPermissions permissions = new StandInPermissions();
  private final StandInConsole console = new StandInConsole(this);
  private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
  private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
  private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
  private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
  private final List<BossBar> bossBars = new ArrayList<>();
  private final Deque<String> effects = new ArrayDeque<>();
  private final List<String> logs = Collections.synchronizedList(new ArrayList<>());
  private final List<URLClassLoader> loaders = new ArrayList<>();
  private final Queue<String> consoleInput = new ConcurrentLinkedQueue<>();
  private volatile boolean running = true;
  private volatile boolean echo;

  private StandInServer(Path workDir) { this.workDir = workDir; }

  // ---- Driver ----

  /** Starts a server in workDir (creating plugins/ and the flat world "world") and makes it Bukkit's server. */
  public static StandInServer start(Path workDir) {
    StandInServer server = new StandInServer(workDir.toAbsolutePath().normalize());
    try {
      Files.createDirectories(server.workDir.resolve("plugins"));
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
    current = server;
    Bukkit.setServer(server);
    server.createWorld(WorldCreator.name("world").seed(0x5EEDL));
    return server;
  }

  /** Loads every plugins/*.jar of the working folder, then enables them; a jar that fails to load is logged and skipped. */
  public List<Plugin> loadPlugins() {
    List<Plugin> loaded = new ArrayList<>();
    try (Stream<Path> jars = Files.list(workDir.resolve("plugins"))) {
      for (Path jar : jars.filter(path -> path.toString().endsWith(".jar")).sorted().toList()) {
        try {
          loaded.add(loadJar(jar));
        } catch (RuntimeException ex) {
          log(null, Level.SEVERE, "Could not load '" + workDir.relativize(jar) + "' in folder 'plugins'", ex);
        }
      }
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
    loaded.forEach(pluginManager::enablePlugin);
    return loaded;
  }

  /** Loads and enables one plugin jar. */
  public Plugin loadPlugin(Path jar) { Plugin plugin = loadJar(jar); pluginManager.enablePlugin(plugin); return plugin; }

  private Plugin loadJar(Path jar) {
    try {
      URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, StandInServer.class.getClassLoader());
      loaders.add(loader);
      URL yml = loader.findResource("plugin.yml");
      if (yml == null) throw new IllegalArgumentException(jar + " does not contain plugin.yml");
      return pluginManager.load(yml, loader, loader::findResource, jar.toString());
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  /** Loads and enables the plugin whose plugin.yml the context class loader finds (for tests in the plugin's module). */
  public Plugin loadPluginFromClasspath() { return loadPluginFromClasspath(Thread.currentThread().getContextClassLoader()); }

  /** Loads and enables the plugin whose plugin.yml and classes the given class loader finds. */
  public Plugin loadPluginFromClasspath(ClassLoader loader) {
    URL yml = loader.getResource("plugin.yml");
    if (yml == null) throw new IllegalArgumentException("No plugin.yml on the class path");
    Plugin plugin = pluginManager.load(yml, loader, loader::getResource, "classpath");
    pluginManager.enablePlugin(plugin);
    return plugin;
  }

  /** Makes a player join at the default world's spawn (or where it left), firing PlayerJoinEvent. */
  public StandInPlayer join(String name) {
    StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
    if (player != null && player.online) throw new IllegalStateException(name + " is already online");
    if (player == null) {
      player = new StandInPlayer(this, name, defaultWorld().getSpawnLocation().add(0.5, 0, 0.5));
      players.put(name.toLowerCase(Locale.ROOT), player);
    }
    player.online = true;
    player.spawnIn(player.world);
    PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(name + " joined the game", NamedTextColor.YELLOW));
    pluginManager.callEvent(event);
    if (event.joinMessage() != null) log(null, Level.INFO, PlainTextComponentSerializer.plainText().serialize(event.joinMessage()), null);
    return player;
  }

  /** Makes an online player leave, firing PlayerQuitEvent; it keeps its inventory and place for a later join. */
  public void quit(Player player) {
    StandInPlayer leaving = (StandInPlayer) player;
    if (!leaving.online) return;
    pluginManager.callEvent(new PlayerQuitEvent(leaving, Component.text(leaving.getName() + " left the game", NamedTextColor.YELLOW)));
    leaving.closeInventory();
    leaving.online = false;
    leaving.world.remove(leaving);
    leaving.spawned = false;
  }

  /** Makes the sender an operator (or not). */
  public void op(CommandSender sender, boolean op) { sender.setOp(op); }

  /** Grants (true), denies (false) or unsets (null) a permission for a player or the console. */
  public void setPermission(CommandSender sender, String permission, Boolean value) { ((StandInSender) sender).setPermission(permission, value); }

  /** The console sender. */
  public StandInConsole console() { return console; }

  /** The default world "world". */
  public World world() { return defaultWorld(); }

  /** Runs a command line (leading "/" optional) as the sender; false when no such command exists. */
  public boolean command(CommandSender sender, String line) { return dispatchCommand(sender, line); }

  /** Runs a command line as the console. */
  public boolean consoleCommand(String line) { return dispatchCommand(console, line); }

  /** The completions a client would be offered for the line. */
  public List<String> tabComplete(CommandSender sender, String line) {
    String text = line.startsWith("/") ? line.substring(1) : line;
    int space = text.indexOf(' ');
    if (space < 0) {
      TreeSet<String> labels = new TreeSet<>();
      commands.forEach((label, command) -> {
        if (label.startsWith(text.toLowerCase(Locale.ROOT)) && command.testPermissionSilent(sender)) labels.add(label);
      });
      return new ArrayList<>(labels);
    }
    String label = text.substring(0, space);
    PluginCommand command = commands.get(label.toLowerCase(Locale.ROOT));
    if (command == null || !command.testPermissionSilent(sender)) return List.of();
    List<String> result = command.tabComplete(sender, label, text.substring(space + 1).split(" ", -1));
    return result == null ? List.of() : result;
  }

  /** Passes the event to the listeners and returns it. */
  public <T extends Event> T fire(T event) { pluginManager.callEvent(event); return event; }

  /** Moves a player as its client would: fires PlayerMoveEvent and moves it unless cancelled. */
  public boolean move(Player player, Location to) {
    StandInPlayer mover = (StandInPlayer) player;
    Location from = mover.getLocation();
    PlayerMoveEvent event = fire(new PlayerMoveEvent(mover, from, to.clone()));
    if (event.isCancelled()) return false;
    // A teleport made by a listener during the event wins over the move, as on Paper.
    if (mover.getLocation().equals(from)) mover.moveTo(event.getTo());
    return true;
  }

  /** Runs one server tick: queued console lines, then due tasks. */
  public void tick() {
    for (String line; (line = consoleInput.poll()) != null; ) runConsoleLine(line);
    if (running) scheduler.tick();
  }

  /** Runs the given number of ticks. */
  public void tick(int ticks) { for (int i = 0; i < ticks; i++) tick(); }

  /** The plain text of the messages the sender received so far. */
  public List<String> messages(CommandSender sender) { return StandInSender.plain(((StandInSender) sender).messages, false); }

  /** Like {@link #messages}, and forgets them. */
  public List<String> takeMessages(CommandSender sender) { return StandInSender.plain(((StandInSender) sender).messages, true); }

  /** The plain text of the action bars the player received so far. */
  public List<String> actionBars(Player player) { return StandInSender.plain(((StandInSender) player).actionBars, false); }

  /** Like {@link #actionBars}, and forgets them. */
  public List<String> takeActionBars(Player player) { return StandInSender.plain(((StandInSender) player).actionBars, true); }

  /** Every log line so far ("[time LEVEL]: [Plugin] message (exception)"). */
  public List<String> logs() {
    synchronized (logs) { return List.copyOf(logs); }
  }

  /** The latest particles and sounds (at most 256), oldest first. */
  public List<String> effects() { return List.copyOf(effects); }

  /** The boss bars created so far. */
  public List<BossBar> bossBars() { return List.copyOf(bossBars); }

  /** Disables the plugins (last loaded first) and detaches the server from Bukkit. */
  public void stop() {
    if (!running) return;
    pluginManager.disableAll();
    running = false;
    for (URLClassLoader loader : loaders) {
      try {
        loader.close();
      } catch (IOException ignored) {
        // Nothing more to release.
      }
    }
    if (current == this) current = null;
    if (Bukkit.getServer() == this) Bukkit.setServer(null);
  }

  /**
   * The plugin's start: loads and enables plugins/*.jar of the working folder (args[0], default
   * "."), ticks 20 times a second, runs console lines from standard input ("stop" ends, so does
   * the end of input; also "join NAME", "op NAME", "as NAME COMMAND") and prints every message
   * sent to the console or to a player ("[NAME] text") as plain text.
   */
  public static void main(String[] args) throws IOException, InterruptedException {
    StandInServer server = start(Path.of(args.length > 0 ? args[0] : "."));
    server.echo = true;
    server.loadPlugins();
    server.log(null, Level.INFO, "Done. Type a command (e.g. \"ap help\"), \"join <name>\", \"op <name>\", "
        + "\"as <name> <command>\" or \"stop\".", null);
    Thread ticker = new Thread(() -> {
      long next = System.nanoTime();
      while (server.running) {
        server.tick();
        next += 50_000_000L;
        long wait = next - System.nanoTime();
        if (wait > 0) LockSupport.parkNanos(wait);
        else next = System.nanoTime();
      }
    }, "Server thread");
    ticker.start();
    BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; server.running && (line = input.readLine()) != null; ) {
      if (!line.isBlank()) server.consoleInput.add(line.strip());
    }
    server.consoleInput.add("stop");
    ticker.join();
    System.out.flush();
    System.exit(0);
  }

  private void runConsoleLine(String line) {
    String[] words = line.split(" ", 3);
    Player player = words.length > 1 ? getPlayerExact(words[1]) : null;
    switch (words[0].toLowerCase(Locale.ROOT)) {
      case "stop" -> stop();
      case "join" -> {
        if (words.length < 2 || player != null) console.sendMessage("Usage: join <new player name>");
        else join(words[1]);
      }
      case "op" -> {
        if (player == null) console.sendMessage("No player was found");
        else {
          player.setOp(true);
          console.sendMessage("Made " + player.getName() + " a server operator");
        }
      }
      case "as" -> {
        if (player == null || words.length < 3) console.sendMessage("Usage: as <online player> <command>");
        else dispatchCommand(player, words[2]);
      }

      default -> dispatchCommand(console, line);
    }
  }

  // ---- Server internals ----

  Path workDir() { return workDir; }
  StandInPermissions permissions() { return permissions; }
  private StandInWorld defaultWorld() { return worlds.values().iterator().next(); }

  /** Writes a log line to standard output and keeps it. */
  void log(String source, Level level, String message, Throwable thrown) {
    String line = "[" + LocalTime.now().truncatedTo(ChronoUnit.SECONDS) + " " + level.getName() + "]: "
        + (source == null ? "" : "[" + source + "] ") + message;
    logs.add(thrown == null ? line : line + " (" + thrown + ")");
    System.out.println(line);
    if (thrown != null) thrown.printStackTrace(System.out);
  }

  Logger pluginLogger(String name) {
    return new Logger(name, null) {
      @Override public void log(LogRecord record) {
        StandInServer.this.log(name, record.getLevel(), new SimpleFormatter().formatMessage(record), record.getThrown());
      }
    };
  }

  void echo(StandInSender to, Component message, boolean actionBar) {
    if (!echo) return;
    String text = PlainTextComponentSerializer.plainText().serialize(message);
    if (to instanceof StandInPlayer player) System.out.println("[" + player.getName() + "] " + (actionBar ? "(action bar) " : "") + text);
    else if (to instanceof StandInConsole) System.out.println(text);
  }

  void particle(String where, Particle particle, Location location, int count, Object data) {
    Class<?> type = particle.getDataType();
    if (type == Void.class ? data != null : !type.isInstance(data)) {
      throw new IllegalArgumentException("data (" + (data == null ? null : data.getClass()) + ") should be " + type);
    }
    effect("particle " + particle.name() + " x" + count + " for " + where + " at " + location.getBlockX() + ","
        + location.getBlockY() + "," + location.getBlockZ());
  }

  void effect(String line) { effects.addLast(line); while (effects.size() > 256) effects.removeFirst(); }

  void registerCommand(Plugin plugin, String name, Map<?, ?> details) {
    PluginCommand command = new PluginCommand(name, plugin);
    List<String> aliases = new ArrayList<>();
    command.setDescription(details.get("description") == null ? "" : String.valueOf(details.get("description")));
    command.setUsage(details.get("usage") == null ? "" : String.valueOf(details.get("usage")));
    command.setPermission(details.get("permission") == null ? null : String.valueOf(details.get("permission")));
    if (details.get("permission-message") != null) {
      command.permissionMessage(Component.text(String.valueOf(details.get("permission-message")), NamedTextColor.RED));
    }
    Object raw = details.get("aliases");
    if (raw instanceof List<?> list) list.forEach(alias -> aliases.add(String.valueOf(alias)));
    else if (raw != null) aliases.add(String.valueOf(raw));
    command.setAliases(aliases);
    String prefix = plugin.getName().toLowerCase(Locale.ROOT) + ":";
    for (String label : Stream.concat(Stream.of(name), aliases.stream()).toList()) {
      commands.putIfAbsent(label.toLowerCase(Locale.ROOT), command);
      commands.put(prefix + label.toLowerCase(Locale.ROOT), command);
    }
  }

  // ---- org.bukkit.Server ----

  @Override public String getName() { return "StandIn"; }
  @Override public String getVersion() { return "1.21.11-standin"; }
  @Override public Logger getLogger() { return MINECRAFT; }
  @Override public World getWorld(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }
  @Override public World getWorld(UUID uid) {
    for (StandInWorld world : worlds.values()) if (world.getUID().equals(uid)) return world;
    return null;
  }

  @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

  /** Returns the loaded world of that name, or makes a new one with the creator's generator and biome provider. */
  @Override public World createWorld(WorldCreator creator) {
    StandInWorld existing = worlds.get(creator.name().toLowerCase(Locale.ROOT));
    if (existing != null) return existing;
    StandInWorld world = new StandInWorld(this, creator);
    worlds.put(creator.name().toLowerCase(Locale.ROOT), world);
    log(null, Level.INFO, "Preparing level \"" + creator.name() + "\"", null);
    return world;
  }

  @Override public BlockData createBlockData(Material material) { return StandInBlockData.create(material); }

  /** Adds a keyed recipe; a key already in use throws, as on Paper. */
  @Override public boolean addRecipe(Recipe recipe) {
    NamespacedKey key = ((Keyed) recipe).getKey();
    if (recipes.containsKey(key)) throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
    recipes.put(key, recipe);
    return true;
  }

  @Override public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }
  @Override public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }
  @Override public Collection<? extends Player> getOnlinePlayers() { return players.values().stream().filter(player -> player.online).toList(); }

  @Override public Player getPlayerExact(String name) {
    StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
    return player != null && player.online ? player : null;
  }

  @Override public Player getPlayer(UUID id) {
    for (StandInPlayer player : players.values()) if (player.online && player.getUniqueId().equals(id)) return player;
    return null;
  }

  /** The entity with that id in a loaded chunk of any world, or null. */
  @Override public Entity getEntity(UUID id) {
    for (StandInWorld world : worlds.values()) {
      for (StandInEntity entity : world.allEntities()) if (entity.getUniqueId().equals(id)) return entity;
    }
    return null;
  }

  @Override public StandInScheduler getScheduler() { return scheduler; }
  @Override public StandInPluginManager getPluginManager() { return pluginManager; }

  /** Sends the message to every online player and the console; returns how many received it. */
  @Override public int broadcast(Component message) {
    int count = 0;
    for (Player player : getOnlinePlayers()) {
      player.sendMessage(message);
      count++;
    }
    console.sendMessage(message);
    return count + 1;
  }

  @Override public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
    BossBar bar = new StandInBossBar(title, color, style);
    bossBars.add(bar);
    return bar;
  }

  @Override public String getIp() { return ""; }

  @Override public Inventory createInventory(InventoryHolder owner, int size, Component title) {
    if (size < 9 || size > 54 || size % 9 != 0) {
      throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
    }
    return new StandInInventory(owner, InventoryType.CHEST, size, title);
  }

  @Override public StandInConsole getConsoleSender() { return console; }

  /** Runs the command line as the sender; an unknown command tells the sender and returns false. */
  @Override public boolean dispatchCommand(CommandSender sender, String commandLine) {
    String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
    String[] parts = line.split(" ");
    PluginCommand command = parts.length == 0 ? null : commands.get(parts[0].toLowerCase(Locale.ROOT));
    if (command == null) {
      sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
      return false;
    }
    try {
      command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    } catch (CommandException ex) {
      sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command", NamedTextColor.RED));
      log(null, Level.SEVERE, ex.getMessage(), ex.getCause() == null ? ex : ex.getCause());
    }
    return true;
  }

  @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
}
