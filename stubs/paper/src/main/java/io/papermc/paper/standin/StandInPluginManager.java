// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.io.*;
import java.lang.reflect.*;
import java.net.URL;
import java.util.*;
import java.util.function.Function;
import java.util.logging.Level;
import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.event.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Loads plugins by their plugin.yml, enables and disables them, and dispatches events. A listener
 * of event class X gets an event when X's nearest class declaring a static getHandlerList() is the
 * event's one too and the event is an X; listeners run from LOWEST to MONITOR, in registration
 * order, and ignoreCancelled ones skip cancelled events.
 */
public final class StandInPluginManager implements PluginManager {
  private static final Method SET_ENABLED;

  static {
    try {
      SET_ENABLED = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
      SET_ENABLED.setAccessible(true);
    } catch (NoSuchMethodException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private final StandInServer server;
  private final Map<String, Plugin> plugins = new LinkedHashMap<>();
  private final List<Registration> registrations = new ArrayList<>();

  record Meta(String getName, String getVersion, String getMainClass, String getDescription) implements PluginMeta {
  }

  private record Registration(Plugin plugin, Listener listener, Method method, Class<?> eventClass,
      Class<?> listClass, EventPriority priority, boolean ignoreCancelled) {
  }

  StandInPluginManager(StandInServer server) { this.server = server; }

  /** Reads plugin.yml, constructs the main class (calling onLoad) and registers its commands and permissions. */
  Plugin load(URL pluginYml, ClassLoader loader, Function<String, URL> resources, String source) {
    Map<?, ?> yml;
    try (InputStream in = pluginYml.openStream()) {
      // Read as plain maps: permission names contain dots, which a configuration would split.
      yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(in) instanceof Map<?, ?> map ? map : Map.of();
    } catch (IOException | RuntimeException ex) {
      throw new IllegalArgumentException("Invalid plugin.yml in " + source, ex);
    }
    // Only name, main, version, description, permissions and commands are read, while Paper also
    // honours keys such as depend, softdepend and api-version.
    String name = text(yml.get("name"));
    String main = text(yml.get("main"));
    String version = text(yml.get("version"));
    if (name == null || main == null || version == null) {
      throw new IllegalArgumentException(source + ": plugin.yml needs name, version and main");
    }
    for (String loaded : plugins.keySet()) {
      if (loaded.equalsIgnoreCase(name)) throw new IllegalArgumentException("Ambiguous plugin name `" + name + "'");
    }
    Meta meta = new Meta(name, version, main, String.valueOf(yml.get("description") == null ? "" : yml.get("description")));
    File dataFolder = server.workDir().resolve("plugins").resolve(name).toFile();
    new StandInPluginInit(server, meta, dataFolder, server.pluginLogger(name), resources, source).offer();
    Plugin plugin;
    try {
      plugin = Class.forName(main, true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | ClassCastException | LinkageError ex) {
      throw new IllegalArgumentException("Cannot load main class `" + main + "' of " + source,
          ex instanceof InvocationTargetException target ? target.getCause() : ex);
    } finally {
      try {
        StandInPluginInit.take();
      } catch (IllegalStateException alreadyTaken) {
        // The plugin's constructor took it.
      }
    }
    plugins.put(name, plugin);
    if (yml.get("permissions") instanceof Map<?, ?> permissions) server.permissions().declare(permissions);
    if (yml.get("commands") instanceof Map<?, ?> commands) {
      commands.forEach((label, details) -> server.registerCommand(plugin, String.valueOf(label),
          details instanceof Map<?, ?> map ? map : Map.of()));
    }
    server.log(name, Level.INFO, "Loading server plugin " + meta.getDisplayName(), null);
    plugin.onLoad();
    return plugin;
  }

  private static String text(Object value) { return value == null ? null : String.valueOf(value); }
  @Override public Plugin getPlugin(String name) { return plugins.get(name); }
  @Override public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }
  @Override public boolean isPluginEnabled(String name) { Plugin plugin = getPlugin(name); return plugin != null && plugin.isEnabled(); }
  @Override public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugins.containsValue(plugin) && plugin.isEnabled(); }

  /** Enables the plugin; when onEnable throws, the error is logged and the plugin disabled. */
  @Override public void enablePlugin(Plugin plugin) {
    if (plugin.isEnabled()) return;
    server.log(plugin.getName(), Level.INFO, "Enabling " + plugin.getPluginMeta().getDisplayName(), null);
    try {
      // Unlike Paper, enabling fires no PluginEnableEvent.
      SET_ENABLED.invoke(plugin, true);
    } catch (InvocationTargetException ex) {
      server.log(plugin.getName(), Level.SEVERE, "Error occurred while enabling "
          + plugin.getPluginMeta().getDisplayName() + " (Is it up to date?)", ex.getCause());
      disablePlugin(plugin);
    } catch (IllegalAccessException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** Calls onDisable, cancels the plugin's tasks and drops its listeners. */
  @Override public void disablePlugin(Plugin plugin) {
    if (!plugin.isEnabled()) return;
    server.log(plugin.getName(), Level.INFO, "Disabling " + plugin.getPluginMeta().getDisplayName(), null);
    try {
      SET_ENABLED.invoke(plugin, false);
    } catch (InvocationTargetException ex) {
      server.log(plugin.getName(), Level.SEVERE, "Error occurred while disabling "
          + plugin.getPluginMeta().getDisplayName(), ex.getCause());
    } catch (IllegalAccessException ex) {
      throw new IllegalStateException(ex);
    }
    // Disabling fires no PluginDisableEvent here, unlike Paper, and releases only the plugin's
    // tasks and listeners.
    server.getScheduler().cancelTasks(plugin);
    registrations.removeIf(registration -> registration.plugin() == plugin);
  }

  void disableAll() {
    List<Plugin> loaded = new ArrayList<>(plugins.values());
    for (int i = loaded.size() - 1; i >= 0; i--) disablePlugin(loaded.get(i));
  }

  @Override public void registerEvents(Listener listener, Plugin plugin) {
    if (!plugin.isEnabled()) {
      throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
    }
    Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getDeclaredMethods()));
    methods.addAll(Arrays.asList(listener.getClass().getMethods()));
    for (Method method : methods) {
      EventHandler handler = method.getAnnotation(EventHandler.class);
      if (handler == null || method.isBridge() || method.isSynthetic()) continue;
      Class<?>[] parameters = method.getParameterTypes();
      if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
        server.log(plugin.getName(), Level.SEVERE, plugin.getPluginMeta().getDisplayName()
            + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString()
            + "\" in " + listener.getClass(), null);
        continue;
      }
      Class<?> listClass = handlerListClass(parameters[0]);
      if (listClass == null) {
        throw new IllegalPluginAccessException("Unable to find handler list for event " + parameters[0].getName()
            + ". Static getHandlerList method required!");
      }
      method.setAccessible(true);
      registrations.add(new Registration(plugin, listener, method, parameters[0], listClass,
          handler.priority(), handler.ignoreCancelled()));
    }
  }

  private static Class<?> handlerListClass(Class<?> type) {
    for (Class<?> candidate = type; candidate != null && Event.class.isAssignableFrom(candidate); candidate = candidate.getSuperclass()) {
      try {
        if (Modifier.isStatic(candidate.getDeclaredMethod("getHandlerList").getModifiers())) return candidate;
      } catch (NoSuchMethodException ignored) {
        // Look at the superclass.
      }
    }
    return null;
  }

  /**
   * Paper refuses an event fired from the wrong thread (an async event on the main thread or a
   * sync one elsewhere); this stub runs every event on the caller's thread without that check.
   */
  @Override public void callEvent(Event event) {
    Class<?> listClass = handlerListClass(event.getClass());
    List<Registration> snapshot = List.copyOf(registrations);
    for (EventPriority priority : EventPriority.values()) {
      for (Registration registration : snapshot) {
        if (registration.priority() != priority || registration.listClass() != listClass
            || !registration.eventClass().isInstance(event) || !registration.plugin().isEnabled()) continue;
        if (registration.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
        try {
          registration.method().invoke(registration.listener(), event);
        } catch (InvocationTargetException ex) {
          server.log(registration.plugin().getName(), Level.SEVERE, "Could not pass event " + event.getEventName()
              + " to " + registration.plugin().getPluginMeta().getDisplayName(), ex.getCause());
        } catch (IllegalAccessException ex) {
          throw new IllegalStateException(ex);
        }
      }
    }
  }
}
