// Stand-in for Geyser's API: the entry point, answered by the stand-in host.
package org.geysermc.geyser.api;

import java.util.UUID;

import org.geysermc.geyser.standin.StandInGeyser;

public interface GeyserApi {
    /** The running host, or null when none has been created. */
    static GeyserApi api() {
        return StandInGeyser.current();
    }

    boolean isBedrockPlayer(UUID uuid);
}
