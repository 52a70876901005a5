// Stand-in for Geyser's API: the main class of an extension jar.
package org.geysermc.geyser.api.extension;

import org.geysermc.geyser.standin.StandInGeyser;

public interface Extension {
    default ExtensionLogger logger() {
        return StandInGeyser.loggerOf(this);
    }
}
