// Stand-in for the platform's holder of its services, kept to the plugin configuration that InitTab
// sets at runlevel SHUTDOWN.
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.system.integration.plugins.PluginConfig;

public final class PLDependencies {
  private static PluginConfig _pluginConfig;

  private PLDependencies() {
  }

  public static synchronized PluginConfig getPluginConfig() {
    return _pluginConfig;
  }

  public static synchronized void setPluginConfig(PluginConfig pluginConfig) {
    _pluginConfig = pluginConfig;
  }
}
