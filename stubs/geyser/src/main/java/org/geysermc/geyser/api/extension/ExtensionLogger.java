// Stand-in for Geyser's API: an extension's logger.
package org.geysermc.geyser.api.extension;

public interface ExtensionLogger {
    void info(String message);
}
