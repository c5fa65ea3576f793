/*
 * App config for the Carbon layout. It reads modules/modules.xml under the root at construction.
 * ModuleBasedAppConfig then builds its module list from a graph imported from that node's modules
 * file, using the node's target.
 */
package com.elnovio.tools.upgrade2.carbon;

import com.elnovio.modules.ModuleGraph;
import com.elnovio.tools.upgrade2.ModuleBasedAppConfig;

import gw.pl.modules.DefaultModulesParser;
import gw.pl.modules.ModulesNode;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;

public class CarbonAppConfig extends ModuleBasedAppConfig {
  private final ModulesNode _modulesNode;

  public CarbonAppConfig( TDirectory root ) {
    super( root );

    // The path is relative to the root and is parsed in the constructor, so it is ready before any
    // getModules call needs it.
    TFile modulesFile = root.file( "modules/modules.xml" );
    _modulesNode = ModulesNode.fromFile( modulesFile );
  }

  @Override
  public String getPlatformCodename() {
    return "Carbon";
  }

  @Override
  protected ModuleGraph createModuleGraph() {
    ModuleGraph graph = new ModuleGraph();
    graph.importModules( new DefaultModulesParser(), _modulesNode.getModulesFile().toJavaFile() );
    // Links are resolved once, after all modules have been imported.
    graph.resolveLinks();
    return graph;
  }

  @Override
  protected String getTarget() {
    return _modulesNode.getTarget();
  }

}
