// Stand-in for the platform's configuration folder that one module provides: a folder on disk.
package com.elnovio.modules.file;

import java.io.File;

public class SingleDirectory {
  private final File _backingDir;

  public SingleDirectory(File backingDir) {
    _backingDir = backingDir;
  }

  public File getBackingDir() {
    return _backingDir;
  }
}
