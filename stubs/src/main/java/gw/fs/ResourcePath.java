// Stands in for the platform's file abstraction: the path of a file or folder.
package gw.fs;

import java.io.File;

public final class ResourcePath {
  private final File _file;
  private final String _pathString;

  public ResourcePath(File file) {
    _file = file;
    _pathString = file.getAbsolutePath().replace(File.separatorChar, '/');
  }

  /** The absolute path on this machine. */
  public String getFileSystemPathString() {
    return _file.getAbsolutePath();
  }

  /** The absolute path, with '/' between its names. */
  public String getPathString() {
    return _pathString;
  }

  @Override
  public String toString() {
    return _pathString;
  }
}
