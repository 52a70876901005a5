// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.util.*;
import org.bukkit.boss.*;
import org.bukkit.entity.Player;

/** A boss bar: title, colour, style, progress, visibility and the players that see it. */
public final class StandInBossBar implements BossBar {
  private String title;
  private BarColor color;
  private BarStyle style;
  private double progress = 1.0;
  private boolean visible = true;
  private final Set<Player> players = new LinkedHashSet<>();
  StandInBossBar(String title, BarColor color, BarStyle style) { this.title = title; this.color = color; this.style = style; }
  @Override public String getTitle() { return title; }
  @Override public void setTitle(String title) { this.title = title == null ? "" : title; }
  @Override public BarColor getColor() { return color; }
  @Override public void setColor(BarColor color) { this.color = color; }
  @Override public BarStyle getStyle() { return style; }
  @Override public void setStyle(BarStyle style) { this.style = style; }
  @Override public double getProgress() { return progress; }

  @Override public void setProgress(double progress) {
    if (progress < 0.0 || progress > 1.0) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
    this.progress = progress;
  }

  /**
   * Only records the player in the set; nothing is sent to any client, whereas Paper shows the bar
   * to that player.
   */
  @Override public void addPlayer(Player player) { players.add(player); }
  @Override public void removePlayer(Player player) { players.remove(player); }
  @Override public void removeAll() { players.clear(); }

  /** The players that see the bar (online ones only). */
  @Override public List<Player> getPlayers() {
    List<Player> result = new ArrayList<>();
    for (Player player : players) if (player.isOnline()) result.add(player);
    return result;
  }

  @Override public boolean isVisible() { return visible; }
  @Override public void setVisible(boolean visible) { this.visible = visible; }

  @Override public String toString() {
    return "BossBar{" + title + ", " + color + ", progress=" + progress + ", visible=" + visible + ", players=" + players.size() + "}";
  }
}
