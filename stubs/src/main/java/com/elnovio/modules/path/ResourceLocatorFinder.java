// Stand-in for the platform's module path of the running application: every folder under the
// application root's "modules" folder is a module, the customer module "configuration" first (its
// files shadow those of the others), then the others by name, a test module "<name>-test" just
// before the module it tests.
package com.elnovio.modules.path;

import com.elnovio.modules.IModuleSpec;
import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.Module;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ResourceLocatorFinder {
  /** The module every application holds, on top of the module path. */
  public static final String CUSTOMER_MODULE = "configuration";
  /** The source folders a module may hold, for Gosu and for Gosu tests. */
  private static final String[] SOURCE_FOLDERS = {"gsrc", "gtest"};
  private static final String TEST_SUFFIX = "-test";

  private static ResourceLocatorFinder _instance;

  private final List<Module> _modulePath;

  private ResourceLocatorFinder(List<Module> modulePath) {
    _modulePath = Collections.unmodifiableList(modulePath);
  }

  /** The module path of the application found by EnvironmentDetector, read once. */
  public static synchronized ResourceLocatorFinder get() {
    if (_instance == null) {
      File modulesDir = new File(new EnvironmentDetector().getApplicationRootFolder(), "modules");
      File[] dirs = modulesDir.listFiles(File::isDirectory);
      Arrays.sort(dirs, Comparator.comparing((File dir) -> !dir.getName().equals(CUSTOMER_MODULE))
          .thenComparing(ResourceLocatorFinder::pathKey));
      List<Module> modules = new ArrayList<>();
      for (File dir : dirs) {
        modules.add(new Module(dir, spec(dir)));
      }
      _instance = new ResourceLocatorFinder(modules);
    }
    return _instance;
  }

  /**
   * Modules go by name, but a test module "<name>-test", which builds on the module it tests, comes
   * just before it, as each module comes before the modules it depends on.
   */
  private static String pathKey(File dir) {
    String name = dir.getName();
    return name.endsWith(TEST_SUFFIX) ? name.substring(0, name.length() - TEST_SUFFIX.length()) + '\0' : name + '\1';
  }

  public List<Module> getModulePath() {
    return _modulePath;
  }

  private static IModuleSpec spec(File dir) {
    IModuleSrcSpec[] sources = Arrays.stream(SOURCE_FOLDERS)
        .filter(name -> new File(dir, name).isDirectory())
        .map(name -> (IModuleSrcSpec) () -> name)
        .toArray(IModuleSrcSpec[]::new);
    return new IModuleSpec() {
      @Override
      public IModuleSrcSpec[] getSources() {
        return sources.clone();
      }

      @Override
      public String getName() {
        return dir.getName();
      }

      @Override
      public String getFullyQualifiedName() {
        return dir.getName();
      }
    };
  }
}
