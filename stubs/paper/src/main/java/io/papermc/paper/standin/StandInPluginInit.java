// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.io.File;
import java.net.URL;
import java.util.function.Function;
import java.util.logging.Logger;
import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Server;

/** What a JavaPlugin's constructor picks up from the loader that is creating it. */
public record StandInPluginInit(Server server, PluginMeta meta, File dataFolder, Logger logger,
    Function<String, URL> resources, String source) {
  private static final ThreadLocal<StandInPluginInit> PENDING = new ThreadLocal<>();
  void offer() { PENDING.set(this); }

  /** Takes the pending init; fails when no stand-in loader is constructing a plugin. */
  public static StandInPluginInit take() {
    StandInPluginInit init = PENDING.get();
    if (init == null) throw new IllegalStateException("JavaPlugin must be created by the server's plugin loader");
    PENDING.remove();
    return init;
  }
}
