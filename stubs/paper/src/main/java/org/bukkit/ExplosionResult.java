// Stand-in for Paper's API.
package org.bukkit;

/** What an explosion does to the blocks it hits. */
public enum ExplosionResult {
  KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
}
