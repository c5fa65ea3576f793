/*
 * Builds the module list of a Carbon application from its modules file. The file is parsed into a
 * ModulesNode, and the module graph is built from it. The roots of the modules built for the
 * node's target are kept as an unmodifiable list. copyTo copies the directory holding the modules
 * file and builds a new config from the copy.
 */
package com.elnovio.tools.upgrade2.carbon;

import com.elnovio.modules.Module;
import com.elnovio.modules.ModuleGraph;
import com.elnovio.modules.ModulesNode;
import com.elnovio.tools.upgrade2.IAppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;

public class CarbonAppConfig implements IAppConfig {
  private final List<TDirectory> _modules;
  private final ModulesNode _modulesNode;

  public CarbonAppConfig(TFile modulesFile) {
    _modulesNode = ModulesNode.fromFile(modulesFile);
    final ArrayList<TDirectory> modules = new ArrayList<TDirectory>();
    // createModuleGraph parses the modules file again, separately from _modulesNode, and the
    // node's target chooses which modules are listed.
    for (Module module : createModuleGraph(modulesFile).buildModuleList(_modulesNode.getTarget())) {
      modules.add(module.getRoot());
    }
    _modules = Collections.unmodifiableList(modules);
  }

  public final TDirectory getRoot() {
    // The application root is two levels above the modules file; for /app/modules/modules.xml it
    // is /app.
    return _modulesNode.getModulesFile().parent().parent();
  }

  public final List<TDirectory> getModules() {
    return _modules;
  }

  public final CarbonAppConfig copyTo(TDirectory newDir) throws IOException {
    final TDirectory modulesRoot = _modulesNode.getModulesFile().parent();
    final TDirectory newModulesRoot = newDir.dir(modulesRoot.name());
    modulesRoot.mergeTo(newModulesRoot);
    // The new config always reads a file named modules.xml, whatever the original modules file was
    // called.
    return new CarbonAppConfig(newModulesRoot.file("modules.xml"));
  }

  @Override
  public String getPlatformCodename() {
    return "Carbon";
  }

  private ModuleGraph createModuleGraph(final TFile modulesFile) {
    return ModulesNode.fromFile(modulesFile).toModuleGraph();
  }
}
