// Stands in for the platform's XML module of a module of the running application's module path.
package gw.internal.xml.module;

import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.Module;
import com.elnovio.modules.path.ResourceLocatorFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RuntimeModule extends XmlModule {
  private RuntimeModule(String name, List<File> folders) {
    super(name, folders);
  }

  /** The XML module of the module of that name, or null when the module path has none. */
  public static RuntimeModule forName(String moduleName) {
    for (Module module : ResourceLocatorFinder.get().getModulePath()) {
      if (module.getName().equals(moduleName)) {
        return new RuntimeModule(moduleName, folders(module));
      }
    }
    return null;
  }

  /** The XML modules of the module path, in its order. */
  public static List<RuntimeModule> getAll() {
    List<RuntimeModule> modules = new ArrayList<>();
    for (Module module : ResourceLocatorFinder.get().getModulePath()) {
      modules.add(new RuntimeModule(module.getName(), folders(module)));
    }
    return modules;
  }

  private static List<File> folders(Module module) {
    List<File> folders = new ArrayList<>();
    for (IModuleSrcSpec source : module.getSpec().getSources()) {
      folders.add(new File(module.getDir(), source.getValue()));
    }
    folders.add(new File(module.getDir(), "res"));
    return folders;
  }
}
