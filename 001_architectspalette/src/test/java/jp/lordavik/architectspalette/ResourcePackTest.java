package jp.lordavik.architectspalette;

import static org.bukkit.event.player.PlayerResourcePackStatusEvent.Status.*;
import static org.junit.jupiter.api.Assertions.*;

import io.papermc.paper.standin.StandInPlayer;
import java.net.*;
import java.net.http.*;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.stream.IntStream;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.geysermc.geyser.standin.StandInGeyser;
import org.junit.jupiter.api.*;

@TestMethodOrder(MethodOrderer.MethodName.class)
class ResourcePackTest extends ServerTest {
    /**
     * The port must match the one written into the config by start, and joinSendsPackLater expects
     * the same port and file name in the pushed URL.
     */
    static final String URL = "http://127.0.0.1:18102/architects-palette-pack.zip";

    @BeforeAll static void start() throws Exception {
        boot("resource-pack:\n  embedded-server:\n    bind-address: 127.0.0.1\n    port: 18102\n");
    }

    static HttpResponse<byte[]> http(String method) throws Exception {
        // Sends no request body and reads the whole response as bytes, so a HEAD response gives an
        // empty array rather than null.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(URL)).method(method, BodyPublishers.noBody()).build(), BodyHandlers.ofByteArray());
    }

    // Resource pack: the embedded server's GET, HEAD and other methods.
    @Test void httpServesPack() throws Exception {
        byte[] pack = Files.readAllBytes(dir.resolve("plugins/ArchitectsPalette/architects-palette-pack.zip"));
        var get = http("GET");
        assertEquals(200, get.statusCode());
        assertArrayEquals(pack, get.body());
        // The ETag is the lowercase hex SHA-1 of the pack file on disk, wrapped in double quotes:
        // 20 digest bytes give 40 hex characters.
        String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(pack));
        assertEquals(Optional.of('"' + sha1 + '"'), get.headers().firstValue("ETag"));
        var head = http("HEAD");
        assertEquals(200, head.statusCode());
        assertEquals(OptionalLong.of(pack.length), head.headers().firstValueAsLong("Content-Length"));
        assertEquals(0, head.body().length);
        // Any method other than GET or HEAD gets 405, with an Allow header that lists those two.
        var post = http("POST");
        assertEquals(405, post.statusCode());
        assertEquals(Optional.of("GET, HEAD"), post.headers().firstValue("Allow"));
    }

    // Resource pack: auto-send 30 ticks after join, Bedrock players skipped.
    @Test void joinSendsPackLater() throws Exception {
        StandInPlayer java = server.join("javaJoin");
        try (StandInGeyser geyser = new StandInGeyser()) {
            geyser.setBedrockPlayer(UUID.nameUUIDFromBytes("OfflinePlayer:bedrockJoin".getBytes()), true);
            StandInPlayer bedrock = server.join("bedrockJoin");
            // Nothing is sent after 29 ticks. The 30th tick is when the Java player gets the pack,
            // while the Bedrock player still gets none.
            server.tick(29);
            assertNull(java.resourcePack());
            server.tick();
            assertNull(bedrock.resourcePack());
        }
        var pack = java.resourcePack();
        // The URL's v parameter is the hex of the pack hash, so a pack with a different hash gets
        // a different URL.
        assertTrue(pack.url().endsWith(":18102/architects-palette-pack.zip?v=" + HexFormat.of().formatHex(pack.hash())), pack.url());
        assertTrue(pack.force());
    }

    // Resource pack: status events give their messages, another pack's are ignored.
    @Test void packStatusMessages() {
        StandInPlayer p = server.join("status");
        // The player is named "status", so this command line targets that player. The id read next
        // comes from the pack this sent, because fewer than 30 ticks have passed since the join.
        console("ap pack status");
        UUID id = p.resourcePack().id();
        server.takeMessages(p);
        // Four statuses give three messages: ACCEPTED gives none, and the event for a random pack
        // id adds none.
        for (var s : List.of(SUCCESSFULLY_LOADED, DECLINED, FAILED_DOWNLOAD, ACCEPTED)) {
            server.fire(new PlayerResourcePackStatusEvent(p, id, s));
        }
        server.fire(new PlayerResourcePackStatusEvent(p, UUID.randomUUID(), DECLINED));
        assertEquals(List.of("建築ブロック用リソースパックを適用しました。", "リソースパックが拒否されました。カスタムブロックは正しく表示されません。",
                "リソースパックの取得に失敗しました。管理者へお知らせください。"), server.takeMessages(p));
    }

    // Start and stop: counts logged on enable; tasks and HTTP server gone after stop.
    @Test void startAndStop() {
        assertTrue(server.logs().stream().anyMatch(l -> l.endsWith("[ArchitectsPalette] ArchitectsPaletteを有効化しました（382ブロック / 44独立アイテム / 44専用Mob）")));
        var scheduler = server.getScheduler();
        // Probes task ids 1 to 999. At least one is queued before stop, and none is queued after
        // it.
        assertTrue(IntStream.range(1, 1000).anyMatch(scheduler::isQueued));
        server.stop();
        assertFalse(IntStream.range(1, 1000).anyMatch(scheduler::isQueued));
        assertThrows(ConnectException.class, () -> http("GET"));
    }
}
