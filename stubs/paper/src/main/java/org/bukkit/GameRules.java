// Stand-in for Paper's API.
package org.bukkit;

/** The game rules a world carries. */
public final class GameRules {
  public static final GameRule<Boolean> ADVANCE_TIME = new GameRule<>("advance_time", Boolean.class, true) {};
  public static final GameRule<Boolean> ADVANCE_WEATHER = new GameRule<>("advance_weather", Boolean.class, true) {};
  public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keep_inventory", Boolean.class, false) {};
  public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>("spawn_mobs", Boolean.class, true) {};

  private GameRules() {
  }
}
