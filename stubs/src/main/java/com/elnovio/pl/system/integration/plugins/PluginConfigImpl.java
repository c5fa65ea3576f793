// Stand-in for the platform's plugin configuration. Plugins are registered in config/plugins.properties
// of the modules, one line "<plugin interface>=<implementation class>" each, an empty implementation
// disabling the plugin; a module higher on the module path overrides a lower one. verify() checks
// that every implementation exists and implements its interface, unless verification is turned off.
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.modules.ConfigFileAccess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PluginConfigImpl implements PluginConfig {
  private static final String REGISTRY = "config/plugins.properties";

  private final Properties _registrations;
  private final Map<String, Object> _plugins = new HashMap<>();
  private boolean _verifyPlugins = true;

  private PluginConfigImpl(Properties registrations) {
    _registrations = registrations;
  }

  /** Reads the registrations of the modules of the configuration in use; none without one. */
  public static PluginConfigImpl load() throws IOException {
    Properties registrations = new Properties();
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    if (access != null) {
      List<String> modules = new ArrayList<>(access.getAllModuleNames());
      Collections.reverse(modules);
      for (String module : modules) {
        File file = new File(access.getModuleRoot(module), REGISTRY);
        if (file.isFile()) {
          try (InputStream in = Files.newInputStream(file.toPath())) {
            registrations.load(in);
          }
        }
      }
    }
    return new PluginConfigImpl(registrations);
  }

  public void setVerifyPlugins(boolean verifyPlugins) {
    _verifyPlugins = verifyPlugins;
  }

  @Override
  public synchronized Object getPlugin(Class<?> pluginInterface) {
    String implementation = _registrations.getProperty(pluginInterface.getName());
    if (implementation == null) {
      throw new PluginException("No plugin registered for " + pluginInterface.getName(), null);
    }
    if (implementation.trim().isEmpty()) {
      return null;
    }
    Object plugin = _plugins.get(implementation);
    if (plugin == null) {
      try {
        plugin = implementationClass(pluginInterface, implementation.trim()).getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException | RuntimeException e) {
        throw new PluginException("Cannot create plugin " + implementation + " for " + pluginInterface.getName(), e);
      }
      _plugins.put(implementation, plugin);
    }
    return plugin;
  }

  @Override
  public java.util.Collection<String> getAllRegisteredPluginNames() {
    return new java.util.TreeSet<>(_registrations.stringPropertyNames());
  }

  @Override
  public gw.lang.reflect.java.IJavaClassInfo getPluginInterface(String name) {
    if (!_registrations.containsKey(name)) {
      throw new PluginException("No plugin registered as " + name, null);
    }
    try {
      return (gw.lang.reflect.java.IJavaClassInfo) gw.lang.reflect.TypeSystem.get(Class.forName(name));
    } catch (ClassNotFoundException e) {
      throw new PluginException("No plugin interface " + name, e);
    }
  }

  /** Checks every registered implementation, if verification is on. */
  public void verify() throws ReflectiveOperationException {
    if (!_verifyPlugins) {
      return;
    }
    for (String pluginInterface : _registrations.stringPropertyNames()) {
      String implementation = _registrations.getProperty(pluginInterface).trim();
      if (!implementation.isEmpty()) {
        implementationClass(Class.forName(pluginInterface), implementation);
      }
    }
  }

  private static Class<?> implementationClass(Class<?> pluginInterface, String implementation)
      throws ClassNotFoundException {
    Class<?> implementationClass = Class.forName(implementation);
    if (!pluginInterface.isAssignableFrom(implementationClass)) {
      throw new ClassCastException(implementation + " does not implement " + pluginInterface.getName());
    }
    return implementationClass;
  }
}
