// Stand-in for the platform's access to the configuration files of an application's modules. A
// configuration resource is looked up along the module path: the first module that holds it wins.
package com.elnovio.modules;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.file.LocalizedMultiDirectory;
import com.elnovio.modules.file.SingleDirectory;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.key.LocalizedMultiDirKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.modules.key.VDirKey;
import com.elnovio.modules.path.ResourceLocatorFinder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections.Predicate;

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

  /** The module that holds the customer's changes: the first of the module path. */
  public String getCustomerModule() {
    return _modulePath.get(0).getName();
  }

  /** Look-ups on the access in use (INSTANCE). */
  public static final Util util = new Util();

  public static final class Util {
    public String getCustomerModule() {
      return INSTANCE.get().getCustomerModule();
    }

    /** Whether the file lies in the folder of the module of that name. */
    public boolean isFileInModule(File file, String moduleName) {
      return file.getAbsoluteFile().toPath().normalize()
          .startsWith(INSTANCE.get().getModuleRoot(moduleName).getAbsoluteFile().toPath().normalize());
    }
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

  /**
   * The key's folder in the first module of the module path that holds it; if none does, the
   * first module's, which does not exist.
   */
  public SingleDirectory getDir(SingleDirKey key) {
    for (Module module : _modulePath) {
      File dir = new File(module.getDir(), key.getPath());
      if (dir.isDirectory()) {
        return new SingleDirectory(dir);
      }
    }
    return new SingleDirectory(new File(_modulePath.get(0).getDir(), key.getPath()));
  }

  public LocalizedMultiDirectory getDirs(LocalizedMultiDirKey key) {
    List<File> roots = new ArrayList<>();
    for (Module module : _modulePath) {
      roots.add(module.getDir());
    }
    return new LocalizedMultiDirectory(key.getPath(), roots);
  }

  public VirtualDirectory getDir(VDirKey key) {
    List<File> roots = new ArrayList<>();
    for (Module module : _modulePath) {
      roots.add(module.getDir());
    }
    return new VirtualDirectory(key.getPath(), roots);
  }

  /**
   * Brings the file at the path into the module, to be changed there: unless the module holds it
   * already, it is copied from the first other module of the module path whose file the predicate
   * accepts. Returns the module's file.
   */
  public File copyOnEditIfNecessary(String relPath, String moduleName,
      Predicate sourceFilter) throws IOException {
    File target = new File(getModuleRoot(moduleName), relPath);
    if (target.exists()) {
      return target;
    }
    for (Module module : _modulePath) {
      File source = new File(module.getDir(), relPath);
      if (!module.getName().equals(moduleName) && source.isFile() && sourceFilter.evaluate(source)) {
        Files.createDirectories(target.getParentFile().toPath());
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        return target;
      }
    }
    throw new IllegalStateException("Config resource " + relPath + " is in none of the modules "
        + getAllModuleNames());
  }

  /** The same for a file at the path relative to a virtual folder. */
  public File copyOnEditIfNecessary(VirtualDirectory dir, String relPath, String moduleName,
      Predicate sourceFilter) throws IOException {
    return copyOnEditIfNecessary(dir.getPath() + "/" + relPath, moduleName, sourceFilter);
  }
}
