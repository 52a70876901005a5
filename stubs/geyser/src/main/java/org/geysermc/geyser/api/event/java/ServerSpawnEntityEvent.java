// Stand-in for Geyser's API: fired when the Java server spawns an entity for a Bedrock player.
package org.geysermc.geyser.api.event.java;

import java.util.UUID;
import java.util.function.Consumer;

import org.geysermc.geyser.api.entity.custom.CustomEntityDefinition;
import org.geysermc.geyser.api.entity.type.GeyserEntity;

public interface ServerSpawnEntityEvent {
    UUID uuid();

    void setCancelled(boolean cancelled);

    /** Replaces the Bedrock definition the entity is sent as. */
    void definition(CustomEntityDefinition definition);

    /** Runs on the entity before it is sent, unless the event is cancelled. */
    void preSpawnConsumer(Consumer<GeyserEntity> consumer);
}
