package jp.lordavik.architectspalette;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import io.papermc.paper.standin.StandInServer;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterAll;

/** Starts the stand-in server with the plugin from the class path, once per test class. */
public abstract class ServerTest {
    protected static StandInServer server;
    protected static ArchitectsPalettePlugin plugin;
    protected static Path dir;

    /** Boots with the given config.yml text (empty: the bundled defaults) in the plugin's data folder. */
    protected static void boot(String config) throws IOException {
        dir = Files.createTempDirectory("ap-test");
        Path data = Files.createDirectories(dir.resolve("plugins/ArchitectsPalette"));
        if (!config.isEmpty()) Files.writeString(data.resolve("config.yml"), config);
        server = StandInServer.start(dir);
        plugin = (ArchitectsPalettePlugin) server.loadPluginFromClasspath();
    }

    @AfterAll
    static void shutdown() {
        if (server != null) server.stop();
        server = null;
    }

    /** Runs a command line as the sender and returns the plain text it was sent. */
    protected static List<String> run(CommandSender sender, String line) {
        server.takeMessages(sender);
        server.command(sender, line);
        return server.takeMessages(sender);
    }

    /** Runs a command line as the console and returns what the console was sent, joined by lines. */
    protected static String console(String line) {
        return String.join("\n", run(server.console(), line));
    }

    /** A service the plugin keeps in a private field (the plugin exposes none). */
    @SuppressWarnings("unchecked")
    protected static <T> T service(String field) {
        try {
            Field f = ArchitectsPalettePlugin.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(plugin);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
