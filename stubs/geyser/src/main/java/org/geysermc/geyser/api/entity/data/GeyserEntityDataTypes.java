// Stand-in for Geyser's API: the entity data keys that callers override.
package org.geysermc.geyser.api.entity.data;

public final class GeyserEntityDataTypes {
    public static final GeyserEntityDataType<Float> SCALE = new GeyserEntityDataType<>(Float.class, "scale");

    private GeyserEntityDataTypes() {
    }
}
