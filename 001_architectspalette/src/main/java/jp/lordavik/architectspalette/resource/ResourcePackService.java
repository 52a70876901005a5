/*
 * Prepares a resource pack zip and pushes it to Java Edition players. start copies the zip out of
 * the plugin JAR into the data folder and reads it into memory. It then hashes it with SHA-1,
 * derives a pack UUID from that hash, and builds the download URL. The URL is either a configured
 * external address or one served by an embedded HTTP server that this class starts. send, onJoin
 * and reload depend on the fields start fills in: packBytes, sha1, packId and publicUrl.
 * onPackStatus reports the client's outcome back to the player, and close shuts the embedded
 * server down.
 */
package jp.lordavik.architectspalette.resource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.lordavik.architectspalette.compat.GeyserCompat;
import jp.lordavik.architectspalette.recipe.RecipeRegistrar;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** バニラJava版クライアント向けにリソースパックを配布する。 */
public final class ResourcePackService implements Listener, AutoCloseable {
    /**
     * This one name serves three roles: the resource inside the JAR, the file name in the data
     * folder, and the download file name in the Content-Disposition header.
     */
    private static final String PACK_RESOURCE = "architects-palette-pack.zip";
    /**
     * This is the embedded server's context path; the URL built from it also carries a "?v=<hash>"
     * query.
     */
    private static final String HTTP_PATH = "/architects-palette-pack.zip";

    private final JavaPlugin plugin;
    private final RecipeRegistrar recipes;
    /**
     * The fields from here to publicUrl are filled in by start; publicUrl stays null when
     * preparation fails or no delivery source is configured, and send refuses in that case.
     */
    private Path packPath;
    private byte[] packBytes;
    private byte[] sha1;
    private String sha1Hex;
    private UUID packId;
    private String publicUrl;

    /**
     * These are non-null only while the embedded server is running; stopHttpServer resets both.
     */
    private HttpServer httpServer;
    private ExecutorService httpExecutor;

    public ResourcePackService(JavaPlugin plugin, RecipeRegistrar recipes) {
        this.plugin = plugin;
        this.recipes = recipes;
    }

    /**
     * Any previous server is stopped first, so a restart can bind the same port again. An
     * IOException from any step clears publicUrl, which turns later send calls into an error
     * message instead of a pack push.
     */
    public void start() {
        stopHttpServer();
        try {
            exportEmbeddedPack();
            loadPackBytes();
            configurePublicUrl();
        } catch (IOException ex) {
            publicUrl = null;
            plugin.getLogger().severe("リソースパックの準備に失敗しました: " + ex.getMessage());
        }
    }

    /**
     * Reruns the whole preparation, then re-sends to each online player; Bedrock players are
     * filtered out inside send.
     */
    public void reload() {
        start();
        for (Player player : Bukkit.getOnlinePlayers()) {
            send(player);
        }
    }

    /**
     * Returns false without messaging Bedrock players, and returns false with a red error message
     * when no URL or hash is ready. The pack is required only if the config flag is true and the
     * player lacks the bypass permission, so with required set to true a player holding the bypass
     * permission still gets an optional prompt.
     */
    public boolean send(Player player) {
        if (isBedrockPlayer(player)) return false;
        if (publicUrl == null || publicUrl.isBlank() || sha1 == null || packId == null) {
            player.sendMessage(Component.text("リソースパック配信URLが設定されていません。", NamedTextColor.RED));
            return false;
        }
        boolean required = plugin.getConfig().getBoolean("resource-pack.required", true)
                && !player.hasPermission("architectspalette.pack.bypass");
        Component prompt = Component.text(plugin.getConfig().getString(
                "resource-pack.prompt", "建築用カスタムブロックを表示するため、専用リソースパックを適用します。"));
        // packId is derived from the content hash, so identical pack bytes give the same id across
        // restarts; onPackStatus matches status events against it.
        player.setResourcePack(packId, publicUrl, sha1, prompt, required);
        return true;
    }

    /**
     * Both the config switch and Geyser's check must be true for a player to be skipped.
     */
    public boolean isBedrockPlayer(Player player) {
        return plugin.getConfig().getBoolean("geyser.skip-java-pack-for-bedrock", true)
                && GeyserCompat.isBedrockPlayer(player.getUniqueId());
    }

    public String publicUrl() { return publicUrl; }
    public String sha1Hex() { return sha1Hex; }
    public Path packPath() { return packPath; }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (plugin.getConfig().getBoolean("catalog.discover-recipes-on-join", false)) {
            recipes.discoverAll(player);
        }
        if (!plugin.getConfig().getBoolean("resource-pack.auto-send", true)) return;
        // The delay is 30 ticks, about 1.5 seconds at the normal 20 ticks per second; the isOnline
        // check covers players who leave before it fires.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline()) send(player);
        }, 30L);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPackStatus(PlayerResourcePackStatusEvent event) {
        // Status events for other packs, or events that arrive before any pack was loaded, are
        // ignored.
        if (packId == null || !packId.equals(event.getID())) return;
        switch (event.getStatus()) {
            case SUCCESSFULLY_LOADED -> event.getPlayer().sendMessage(Component.text(
                    "建築ブロック用リソースパックを適用しました。", NamedTextColor.GREEN));
            case DECLINED -> event.getPlayer().sendMessage(Component.text(
                    "リソースパックが拒否されました。カスタムブロックは正しく表示されません。", NamedTextColor.RED));
            case FAILED_DOWNLOAD, INVALID_URL, FAILED_RELOAD -> event.getPlayer().sendMessage(Component.text(
                    "リソースパックの取得に失敗しました。管理者へお知らせください。", NamedTextColor.RED));
            default -> { }
        }
    }

    /**
     * The file in the data folder is overwritten with the JAR copy on every start. A missing
     * resource becomes an IOException that start catches.
     */
    private void exportEmbeddedPack() throws IOException {
        Files.createDirectories(plugin.getDataFolder().toPath());
        packPath = plugin.getDataFolder().toPath().resolve(PACK_RESOURCE);
        try (InputStream input = plugin.getResource(PACK_RESOURCE)) {
            if (input == null) throw new IOException("JAR内に" + PACK_RESOURCE + "がありません");
            Files.copy(input, packPath, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The whole zip is held in memory and served from there. HexFormat.of() gives lowercase hex,
     * which feeds the UUID name "architects-palette:<hex>" through UUID.nameUUIDFromBytes (a
     * name-based, MD5 UUID).
     */
    private void loadPackBytes() throws IOException {
        packBytes = Files.readAllBytes(packPath);
        try {
            sha1 = MessageDigest.getInstance("SHA-1").digest(packBytes);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException("SHA-1を利用できません", ex);
        }
        sha1Hex = HexFormat.of().formatHex(sha1);
        packId = UUID.nameUUIDFromBytes(("architects-palette:" + sha1Hex)
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Checked in order: a non-empty public-url wins, then a disabled embedded server leaves no
     * URL, and otherwise the embedded server is started.
     */
    private void configurePublicUrl() throws IOException {
        String configured = plugin.getConfig().getString("resource-pack.public-url", "").trim();
        if (!configured.isEmpty()) {
            publicUrl = appendCacheKey(configured);
            plugin.getLogger().info("外部URLからリソースパックを配信します");
            return;
        }

        if (!plugin.getConfig().getBoolean("resource-pack.embedded-server.enabled", true)) {
            publicUrl = null;
            plugin.getLogger().warning("resource-pack.public-urlが空で、内蔵HTTPサーバーも無効です");
            return;
        }

        String bindAddress = plugin.getConfig().getString("resource-pack.embedded-server.bind-address", "0.0.0.0");
        int port = plugin.getConfig().getInt("resource-pack.embedded-server.port", 8124);
        // The port range is checked before binding, so a bad config value surfaces as the
        // IOException that start logs.
        if (port < 1 || port > 65535) throw new IOException("HTTPポートが範囲外です: " + port);

        // A backlog of 0 lets the system choose its default queue length.
        httpServer = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
        httpServer.createContext(HTTP_PATH, this::handlePackRequest);
        // The two worker threads are daemons, so they do not keep the JVM alive on their own.
        httpExecutor = Executors.newFixedThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "ArchitectsPalette-PackHTTP");
            thread.setDaemon(true);
            return thread;
        });
        httpServer.setExecutor(httpExecutor);
        httpServer.start();

        // The host falls back from public-host to Bukkit.getIp() and finally to localhost.
        String publicHost = plugin.getConfig().getString("resource-pack.embedded-server.public-host", "").trim();
        if (publicHost.isEmpty()) {
            publicHost = Bukkit.getIp();
        }
        if (publicHost == null || publicHost.isBlank()) {
            publicHost = "localhost";
            plugin.getLogger().warning("公開ホストを自動判定できないためlocalhostを使用します。外部サーバーではconfig.ymlのpublic-hostを設定してください");
        }
        // IPv6 literals need brackets so the port colon stays unambiguous; for example, ::1
        // becomes [::1].
        if (publicHost.contains(":") && !publicHost.startsWith("[")) {
            publicHost = "[" + publicHost + "]";
        }

        publicUrl = "http://" + publicHost + ":" + port + HTTP_PATH + "?v=" + sha1Hex;
        plugin.getLogger().info("内蔵HTTPサーバーを " + bindAddress + ":" + port + " で開始しました");
    }

    /**
     * The try-with-resources closes the exchange on every path. A response length of -1 sends
     * headers with no body, used here for 405 and HEAD; GET sends the exact byte count.
     */
    private void handlePackRequest(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Allow", "GET, HEAD");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.getResponseHeaders().set("Cache-Control", "public, max-age=3600");
            exchange.getResponseHeaders().set("ETag", "\"" + sha1Hex + "\"");
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + PACK_RESOURCE);
            if (method.equals("HEAD")) {
                // HEAD has no body, so Content-Length is set by hand to report the size a GET
                // would return.
                exchange.getResponseHeaders().set("Content-Length", Integer.toString(packBytes.length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, packBytes.length);
            exchange.getResponseBody().write(packBytes);
        }
    }

    /**
     * The separator depends on whether a query already exists: "pack.zip" becomes
     * "pack.zip?v=<hex>", and "pack.zip?a=1" becomes "pack.zip?a=1&v=<hex>".
     */
    private String appendCacheKey(String url) {
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + "v=" + sha1Hex;
    }

    /**
     * stop(0) closes the server without a grace delay, and shutdownNow then interrupts its worker
     * threads. Both references are cleared, so a second call does nothing.
     */
    private void stopHttpServer() {
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
        if (httpExecutor != null) {
            httpExecutor.shutdownNow();
            httpExecutor = null;
        }
    }

    @Override
    public void close() {
        stopHttpServer();
    }
}
