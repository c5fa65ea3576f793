// Stands in for the platform's path of a file or folder.
package gw.fs;

import java.io.File;

public class ResourcePath {
  private final File _file;

  public ResourcePath(File file) {
    _file = file;
  }

  /** The absolute path on this machine. */
  public String getFileSystemPathString() {
    return _file.getAbsolutePath();
  }
}
