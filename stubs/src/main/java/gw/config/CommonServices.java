// Stands in for the platform's common services, kept to the file system (this machine's).
package gw.config;

import gw.fs.IFileSystem;

public final class CommonServices {
  private CommonServices() {
  }

  public static IFileSystem getFileSystem() {
    return IFileSystem.LOCAL;
  }
}
