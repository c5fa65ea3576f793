// Stand-in for the platform's public access to configuration files: a file by its path relative to
// a module folder, taken from the first module along the module path that holds it
// (com.elnovio.modules.ConfigFileAccess).
package com.elnovio.commons.config;

import com.elnovio.modules.ConfigFileAccess;

import java.io.File;

public final class APIConfigFileAccess {
  public static final APIConfigFileAccess INSTANCE = new APIConfigFileAccess();

  private APIConfigFileAccess() {
  }

  /** The file at the path in the first module that holds it, or null when none does. */
  public File getConfigFile(String relativePath) {
    IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    for (String module : access.getAllModuleNames()) {
      File file = new File(access.getModuleRoot(module), relativePath);
      if (file.isFile()) {
        return file;
      }
    }
    return null;
  }
}
