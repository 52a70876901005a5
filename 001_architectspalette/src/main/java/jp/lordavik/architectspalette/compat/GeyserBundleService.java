/*
 * Copies the Geyser ZIP bundled inside the plugin JAR into the plugin's data folder under a file
 * name that includes the plugin version, and remembers where it was written. export does the copy
 * and records the destination; exportedPath hands back that record, which stays null until an
 * export has succeeded.
 */
package jp.lordavik.architectspalette.compat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * プラグインJARに同梱されたGeyser統合版セット（ZIP）をデータフォルダへ書き出す。
 */
public final class GeyserBundleService {

  /** JAR内に同梱された統合版セットのリソース名。 */
  private static final String EMBEDDED_RESOURCE = "architects-palette-geyser.zip";

  private final JavaPlugin plugin;
  private Path exportedPath;

  public GeyserBundleService(JavaPlugin plugin) {
    this.plugin = plugin;
  }

  /** 統合Bedrockセットを書き出す。 */
  public Path export() {
    String version = plugin.getPluginMeta().getVersion();
    // For example, version 1.2.0 gives ArchitectsPalette-Geyser-1.2.0.zip. Exporting the same
    // version again overwrites that file because of REPLACE_EXISTING.
    Path destination = plugin.getDataFolder().toPath()
        .resolve("ArchitectsPalette-Geyser-" + version + ".zip");
    try {
      Files.createDirectories(plugin.getDataFolder().toPath());
      try (InputStream input = plugin.getResource(EMBEDDED_RESOURCE)) {
        if (input == null) {
          // JAR内に同梱ZIPが無い場合は統合セットを作れない。
          throw new IOException("JAR内にarchitects-palette-geyser.zipがありません");
        }
        Files.copy(input, destination, StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (IOException ex) {
      // Every I/O failure, including a missing resource, is rethrown unchecked before exportedPath
      // is updated. The previous value is therefore kept.
      throw new IllegalStateException("Geyser統合版セットを書き出せませんでした: " + ex.getMessage(), ex);
    }
    this.exportedPath = destination;
    plugin.getLogger().info("Geyser統合版セットを書き出しました: " + destination.getFileName());
    return destination;
  }

  /** 最後に書き出したパック（未エクスポートならnull）。 */
  public Path exportedPath() {
    return exportedPath;
  }
}
