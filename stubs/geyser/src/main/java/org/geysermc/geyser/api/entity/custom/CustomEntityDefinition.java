// Stand-in for Geyser's API: a custom Bedrock entity, named by its identifier.
package org.geysermc.geyser.api.entity.custom;

import java.util.Objects;

import org.geysermc.geyser.standin.StandInGeyser;

public interface CustomEntityDefinition {
    String identifier();

    static CustomEntityDefinition of(String identifier) {
        return new StandInGeyser.Definition(Objects.requireNonNull(identifier, "identifier"));
    }
}
