// Stand-in for the Gosu execution environment, the one that GosuInitialization sets up: the modules of
// the path entries it was initialized with, and the global module that sees them all.
package gw.lang.reflect.module;

import java.util.List;

public interface IExecutionEnvironment {
  /** The module of each path entry, in module path order, then the global module. */
  List<? extends IModule> getModules();

  IModule getGlobalModule();
}
