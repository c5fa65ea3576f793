// Stand-in for the platform's module graph: the modules that parsers read, linked by their
// dependencies, and the module path of a target module: the target first, each module before the
// modules it depends on (its files shadow theirs).
package com.elnovio.modules;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleGraph {
  private final Map<String, Module> _modules = new LinkedHashMap<>();
  private final Map<Module, List<Module>> _links = new LinkedHashMap<>();

  /** Adds the modules the parser reads from the file or folder; a name read twice is refused. */
  public void importModules(IModuleParser parser, File file) {
    for (Module module : parser.parse(file)) {
      if (_modules.put(module.getName(), module) != null) {
        throw new IllegalStateException("Module " + module.getName() + " is described twice (" + file + ")");
      }
    }
  }

  /** Links each module to the modules it depends on; a dependency on no module of the graph is refused. */
  public void resolveLinks() {
    _links.clear();
    for (Module module : _modules.values()) {
      List<Module> dependencies = new ArrayList<>();
      for (IModuleDependencySpec dependency : module.getSpec().getDependencies()) {
        Module other = _modules.get(dependency.getName());
        if (other == null) {
          throw new IllegalStateException("Module " + module.getName() + " depends on " + dependency.getName()
              + ", which is no module of " + _modules.keySet());
        }
        dependencies.add(other);
      }
      _links.put(module, dependencies);
    }
  }

  /**
   * The target and the modules it depends on, directly or not, each before its dependencies, and
   * modules that one module names in the order it names them.
   */
  public List<Module> buildModuleList(String target) {
    Module root = _modules.get(target);
    if (root == null) {
      throw new IllegalArgumentException("No module named " + target + " in " + _modules.keySet());
    }
    List<Module> postOrder = new ArrayList<>();
    visit(root, postOrder, new ArrayList<>());
    // Reversed, the post-order puts each module before its dependencies.
    Collections.reverse(postOrder);
    return postOrder;
  }

  private void visit(Module module, List<Module> done, List<String> path) {
    if (path.contains(module.getName())) {
      throw new IllegalStateException("Modules depend on each other in a cycle: " + path + " and " + module.getName());
    }
    if (done.contains(module)) {
      return;
    }
    path.add(module.getName());
    List<Module> dependencies = _links.get(module);
    if (dependencies == null) {
      throw new IllegalStateException("The links of module " + module.getName() + " are not resolved");
    }
    for (Module dependency : Lists.reverse(dependencies)) {
      visit(dependency, done, path);
    }
    path.remove(module.getName());
    done.add(module);
  }
}
