/*
 * Describes the Emerald platform app as a set of modules under a root directory. Its module graph
 * is built by importing POM-described modules from the root's "modules" subdirectory and then
 * resolving the links between them. The target is "configuration".
 */
package com.elnovio.tools.upgrade2.emerald;

import com.elnovio.modules.ModuleGraph;
import com.elnovio.tools.upgrade2.ModuleBasedAppConfig;

import gw.pl.modules.pom.PomModuleParser;

import net.sf.cotta.TDirectory;

public class EmeraldAppConfig extends ModuleBasedAppConfig {

  public EmeraldAppConfig(TDirectory root) {
    super(root);
  }

  @Override
  protected ModuleGraph createModuleGraph() {
    ModuleGraph graph = new ModuleGraph();
    graph.importModules(new PomModuleParser(), _root.dir("modules").toJavaFile());
    graph.resolveLinks();
    return graph;
  }

  @Override
  protected String getTarget() {
    return "configuration";
  }

  @Override
  public String getPlatformCodename() {
    return "Emerald";
  }

}
