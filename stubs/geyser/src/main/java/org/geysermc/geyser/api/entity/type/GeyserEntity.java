// Stand-in for Geyser's API: an entity about to be sent to a Bedrock player.
package org.geysermc.geyser.api.entity.type;

import org.geysermc.geyser.api.entity.data.GeyserEntityDataType;

public interface GeyserEntity {
    <T> void override(GeyserEntityDataType<T> type, T value);
}
