// Stand-in for Geyser's API: a Bedrock entity data key and the type of its value.
package org.geysermc.geyser.api.entity.data;

public record GeyserEntityDataType<T>(Class<T> type, String name) {
}
