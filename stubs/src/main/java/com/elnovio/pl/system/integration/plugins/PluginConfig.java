// Stand-in for the platform's plugin configuration: the plugin implementations an application registers.
package com.elnovio.pl.system.integration.plugins;

public interface PluginConfig {
  /**
   * The registered implementation of the plugin interface, or null if its registration names none
   * (the plugin is disabled). Throws PluginException if the interface is not registered at all.
   */
  Object getPlugin(Class<?> pluginInterface);

  /** The names of the registered plugins: their interfaces' full names. */
  java.util.Collection<String> getAllRegisteredPluginNames();

  /** The interface of the registered plugin of that name; throws PluginException for another name. */
  gw.lang.reflect.java.IJavaClassInfo getPluginInterface(String name);
}
