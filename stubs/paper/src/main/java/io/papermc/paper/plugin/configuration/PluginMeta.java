// Stand-in for Paper's API.
package io.papermc.paper.plugin.configuration;

/** A plugin's plugin.yml data. */
public interface PluginMeta {
  String getName();
  String getVersion();
  String getMainClass();
  String getDescription();
  default String getDisplayName() { return getName() + " v" + getVersion(); }
}
