// Stand-in for the platform's access to the configuration files of an application's modules (see
// com.elnovio.modules.ConfigFileAccess): the modules by name and their folders.
package com.elnovio.commons.config;

import java.io.File;
import java.util.List;

public interface IConfigFileAccess {
  /** The folder of the module of that name. */
  File getModuleRoot(String moduleName);

  /** The modules' names, in module path order. */
  List<String> getAllModuleNames();
}
