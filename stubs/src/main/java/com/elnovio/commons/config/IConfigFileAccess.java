// Stand-in for the platform's access to the configuration files of an application's modules (see
// com.elnovio.modules.ConfigFileAccess): the modules by name and their folders.
package com.elnovio.commons.config;

import com.elnovio.modules.ConfigFileAccess;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

public interface IConfigFileAccess {
  /** Helpers over the access in use (ConfigFileAccess.INSTANCE). */
  Util util = new Util();

  /** The folder of the module of that name. */
  File getModuleRoot(String moduleName);

  /** The modules' names, in module path order. */
  List<String> getAllModuleNames();

  final class Util {
    private Util() {
    }

    /** Whether the file lies in the folder of the module of that name. */
    public boolean isFileInModule(File file, String moduleName) {
      try {
        String root = ConfigFileAccess.INSTANCE.get().getModuleRoot(moduleName).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(root);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }
}
