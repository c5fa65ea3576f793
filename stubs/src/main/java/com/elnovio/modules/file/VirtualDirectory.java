// Stand-in for the platform's virtual configuration folder: the folder of one path in each module
// of the module path, seen as one (ConfigFileAccess finds its files).
package com.elnovio.modules.file;

public class VirtualDirectory {
  private final String _path;

  /** The folder at the path, relative to a module folder. */
  public VirtualDirectory(String path) {
    _path = path;
  }

  public String getPath() {
    return _path;
  }
}
