// Stands in for the platform's module description as its module files give it: a module's name and
// the names of the modules it depends on. The module files here name no source folders.
package gw.pl.modules;

import com.elnovio.modules.IModuleDependencySpec;
import com.elnovio.modules.IModuleSpec;
import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.Module;

import java.io.File;
import java.util.List;

public class ModuleSpec implements IModuleSpec {
  private final String _name;
  private final IModuleDependencySpec[] _dependencies;

  public ModuleSpec(String name, List<String> dependencies) {
    _name = name;
    _dependencies = dependencies.stream().map(dependency -> (IModuleDependencySpec) () -> dependency)
        .toArray(IModuleDependencySpec[]::new);
  }

  /** The module of that name and dependencies in a folder. */
  public static Module module(File dir, String name, List<String> dependencies) {
    return new Module(dir, new ModuleSpec(name, dependencies));
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public String getFullyQualifiedName() {
    return _name;
  }

  @Override
  public IModuleSrcSpec[] getSources() {
    return new IModuleSrcSpec[0];
  }

  @Override
  public IModuleDependencySpec[] getDependencies() {
    return _dependencies.clone();
  }
}
