// Stand-in for the platform's access to the configuration files of an application's modules. A
// configuration resource is looked up along the module path: the first module that holds it wins.
package com.elnovio.modules;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.path.ResourceLocatorFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ConfigFileAccess implements IConfigFileAccess {
  /** The access in use; null until init() or a caller sets it. */
  public static final AtomicReference<ConfigFileAccess> INSTANCE = new AtomicReference<>();

  private final List<Module> _modulePath;

  public ConfigFileAccess(List<Module> modulePath) {
    _modulePath = modulePath;
  }

  /** Sets up the access on the module path of the application the tool was started in. */
  public static void init() {
    INSTANCE.set(new ConfigFileAccess(ResourceLocatorFinder.get().getModulePath()));
  }

  public File getModuleRoot(String moduleName) {
    for (Module module : _modulePath) {
      if (module.getName().equals(moduleName)) {
        return module.getDir();
      }
    }
    throw new IllegalArgumentException("No module named " + moduleName + " in " + getAllModuleNames());
  }

  public List<String> getAllModuleNames() {
    List<String> names = new ArrayList<>();
    for (Module module : _modulePath) {
      names.add(module.getName());
    }
    return names;
  }

  /** The resource's file in the first module of the module path that holds it. */
  public File getFile(ConfigResourceKey key) {
    for (Module module : _modulePath) {
      File file = new File(module.getDir(), key.getPath());
      if (file.isFile()) {
        return file;
      }
    }
    throw new IllegalStateException("Config resource " + key.getPath() + " is in none of the modules "
        + getAllModuleNames());
  }
}
