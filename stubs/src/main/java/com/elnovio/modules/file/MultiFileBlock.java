// Stand-in for the platform's callback on the files of one relative path in several modules.
package com.elnovio.modules.file;

import java.io.File;
import java.util.List;

public interface MultiFileBlock {
  /** The files, in module path order (the first module's first). */
  void run(List<File> files);
}
