// Stand-in for Paper's API.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.*;

/** A configuration read from and written to text. */
public abstract class FileConfiguration extends MemoryConfiguration {
  public abstract String saveToString();

  public abstract void loadFromString(String contents) throws InvalidConfigurationException;

  /** Writes the configuration (UTF-8), creating the parent folders. */
  public void save(File file) throws IOException {
    File parent = file.getAbsoluteFile().getParentFile();
    if (parent != null) Files.createDirectories(parent.toPath());
    Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
  }

  public void save(String file) throws IOException { save(new File(file)); }

  public void load(File file) throws IOException, InvalidConfigurationException {
    load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
  }

  public void load(Reader reader) throws IOException, InvalidConfigurationException {
    StringBuilder text = new StringBuilder();
    try (Reader input = reader) {
      char[] buffer = new char[4096];
      // Copies the text exactly as read, line endings included, whereas Bukkit reads line by line
      // and ends each line with \n.
      for (int read; (read = input.read(buffer)) > 0; ) text.append(buffer, 0, read);
    }
    loadFromString(text.toString());
  }
}
