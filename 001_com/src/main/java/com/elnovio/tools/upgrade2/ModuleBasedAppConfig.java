/*
 * Base for app configs whose module list comes from a module graph. Subclasses supply the graph
 * and a target name. The list is built on the first getModules call and then reused as a read-only
 * list. The root is fixed at construction.
 */
package com.elnovio.tools.upgrade2;

import com.elnovio.modules.Module;
import com.elnovio.modules.ModuleGraph;

import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;

public abstract class ModuleBasedAppConfig implements IAppConfig {
  final protected TDirectory _root;
  /**
   * Building lazily defers createModuleGraph and getTarget until after construction, when subclass
   * fields set after the super call, such as CarbonAppConfig's parsed modules file, are ready. The
   * lock keeps concurrent first calls from building twice.
   */
  private final LockingLazyVar<List<TDirectory>> _modules = new LockingLazyVar<List<TDirectory>>() {
    @Override
    protected List<TDirectory> init() {
      ArrayList<TDirectory> modules = new ArrayList<TDirectory>();
      ModuleGraph moduleGraph = createModuleGraph();
      for( Module module : moduleGraph.buildModuleList( getTarget() ) ) {
        modules.add( TFileFactory.physicalDir( module.getDir() ) );
      }
      // Read-only because every caller gets this same cached list.
      return Collections.unmodifiableList( modules );
    }
  };

  protected ModuleBasedAppConfig( TDirectory root ) {
    _root = root;
  }

  protected abstract ModuleGraph createModuleGraph();

  protected abstract String getTarget();

  @Override
  public List<TDirectory> getModules() {
    return _modules.get();
  }

  @Override
  public final TDirectory getRoot() {
    return _root;
  }
}
