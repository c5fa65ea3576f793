// Stands in for the platform's configuration folder seen through its files by name.
package com.elnovio.modules.file;

import java.io.File;

public interface Directory {
  boolean exists();

  /** The folder of that name in it. */
  Directory getDir(String dirName);

  /** The file of that name in it, or null when it holds none. */
  File getFile(String fileName);

  String getName();
}
