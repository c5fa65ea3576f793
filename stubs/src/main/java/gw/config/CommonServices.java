// Stands in for the platform's common services, kept to the file system (this machine's), its
// platform helper and Gosu's localization service.
package gw.config;

import gw.fs.IFileSystem;

import java.nio.file.Paths;

public final class CommonServices {
  private static final GosuLocalizationService GOSU_LOCALIZATION_SERVICE = new GosuLocalizationService();

  private CommonServices() {
  }

  public static IFileSystem getFileSystem() {
    return IFileSystem.LOCAL;
  }

  public static GosuLocalizationService getGosuLocalizationService() {
    return GOSU_LOCALIZATION_SERVICE;
  }

  public static IPlatformHelper getPlatformHelper() {
    return path -> Paths.get(path).normalize().toString().replace('\\', '/').matches("(.*/)?[.][^./][^/]*/.*");
  }
}
