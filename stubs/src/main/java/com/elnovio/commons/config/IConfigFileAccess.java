// Stand-in for the platform's access to the configuration files of an application's modules (see
// com.elnovio.modules.ConfigFileAccess): the modules by name and their folders.
package com.elnovio.commons.config;

import com.elnovio.modules.ConfigFileAccess;

import gw.config.CommonServices;
import gw.fs.IFile;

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

    /**
     * The file of the same path relative to its module in the top module that is edited in place
     * rather than copied on edit: the customer module. Null when the file lies in no module, or the
     * customer module does not hold it and copyOnEdit is false (with it, the file is copied there).
     */
    public IFile getFileInTopNonCopyOnEditModule(File file, boolean copyOnEdit) {
      ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
      for (String moduleName : access.getAllModuleNames()) {
        if (isFileInModule(file, moduleName)) {
          try {
            String relPath = access.getModuleRoot(moduleName).getCanonicalFile().toPath()
                .relativize(file.getCanonicalFile().toPath()).toString();
            File top = new File(access.getModuleRoot(access.getCustomerModule()), relPath);
            if (copyOnEdit) {
              top = access.copyOnEditIfNecessary(relPath, access.getCustomerModule(), source -> true);
            }
            return top.exists() ? CommonServices.getFileSystem().getIDirectory(top.getParentFile()).file(top.getName()) : null;
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
        }
      }
      return null;
    }
  }
}
