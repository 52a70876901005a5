// Stand-in for Paper's API.
package org.bukkit;

import io.papermc.paper.standin.StandInKeyed;

/** Sound events. */
public interface Sound extends Keyed {
  Sound BLOCK_AZALEA_LEAVES_BREAK = StandInKeyed.sound("block.azalea_leaves.break");
  Sound BLOCK_NOTE_BLOCK_HARP = StandInKeyed.sound("block.note_block.harp");
  Sound ENTITY_ALLAY_AMBIENT_WITH_ITEM = StandInKeyed.sound("entity.allay.ambient_with_item");
  Sound ENTITY_BLAZE_SHOOT = StandInKeyed.sound("entity.blaze.shoot");
  Sound ENTITY_PLAYER_LEVELUP = StandInKeyed.sound("entity.player.levelup");
  Sound ENTITY_RAVAGER_ROAR = StandInKeyed.sound("entity.ravager.roar");
  Sound ENTITY_WARDEN_SONIC_BOOM = StandInKeyed.sound("entity.warden.sonic_boom");
  Sound UI_BUTTON_CLICK = StandInKeyed.sound("ui.button.click");
}
