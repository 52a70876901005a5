// Stand-in for Geyser's API: fired once at start-up so extensions register custom entities.
package org.geysermc.geyser.api.event.lifecycle;

import org.geysermc.geyser.api.entity.custom.CustomEntityDefinition;

public interface GeyserDefineEntitiesEvent {
    void register(CustomEntityDefinition definition);
}
