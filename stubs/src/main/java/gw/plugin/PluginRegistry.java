// Stand-in for the platform's plugin registry: the plugins of the application's plugin
// configuration (PLDependencies.getPluginConfig, read from config/plugins.properties), a plugin
// being named by its interface's full name.
package gw.plugin;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;

public final class PluginRegistry {
  private static final PluginRegistry INSTANCE = new PluginRegistry();

  private PluginRegistry() {
  }

  public static PluginRegistry getPluginRegistry() {
    return INSTANCE;
  }

  /** The plugin registered for the interface; null when its registration disables it. */
  public <T> T getPlugin(Class<T> pluginInterface) {
    return pluginInterface.cast(PLDependencies.getPluginConfig().getPlugin(pluginInterface));
  }

  public Object getPluginByName(String name) {
    try {
      return getPlugin(Class.forName(name));
    } catch (ClassNotFoundException e) {
      throw new PluginException("No plugin interface " + name, e);
    }
  }
}
