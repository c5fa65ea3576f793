// Stands in for the platform's test harness helper on the modules of the application in use (see
// com.elnovio.modules.ConfigFileAccess).
package gw.testharness.v3;

import com.elnovio.modules.ConfigFileAccess;

import gw.config.CommonServices;
import gw.fs.IDirectory;

import java.util.List;

public final class PLTestClassUtil {
  private PLTestClassUtil() {
  }

  /** The modules' names, in module path order. */
  public static List<String> getAllModuleNames() {
    return ConfigFileAccess.INSTANCE.get().getAllModuleNames();
  }

  public static IDirectory getModuleRoot(String moduleName) {
    return CommonServices.getFileSystem().getIDirectory(ConfigFileAccess.INSTANCE.get().getModuleRoot(moduleName));
  }
}
