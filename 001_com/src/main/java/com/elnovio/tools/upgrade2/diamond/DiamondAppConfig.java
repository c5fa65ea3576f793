/*
 * Supplies the Diamond module-based app config, which names the platform and the "configuration"
 * target. It builds its module graph by parsing the root's modules directory and then resolving
 * links.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.modules.ModuleGraph;
import com.elnovio.tools.upgrade2.ModuleBasedAppConfig;

import gw.pl.modules.DefaultModuleParser;

import net.sf.cotta.TDirectory;

public class DiamondAppConfig extends ModuleBasedAppConfig {

  public DiamondAppConfig(TDirectory root) {
    super(root);
  }

  @Override
  public String getPlatformCodename() {
    return "Diamond";
  }

  @Override
  protected ModuleGraph createModuleGraph() {
    ModuleGraph graph = new ModuleGraph();
    graph.importModules(new DefaultModuleParser(), _root.dir("modules").toJavaFile());
    // Links are resolved only after every module has been imported.
    graph.resolveLinks();
    return graph;
  }

  @Override
  protected String getTarget() {
    return "configuration";
  }
}
