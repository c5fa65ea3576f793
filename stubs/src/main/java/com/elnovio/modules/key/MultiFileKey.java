// Stand-in for the platform's key of a configuration file that each module may provide, all of
// them being read.
package com.elnovio.modules.key;

import com.elnovio.modules.ConfigFileAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiFileKey extends ConfigResourceKey {
  public MultiFileKey(String path) {
    super(path);
  }

  /** The file of each module that holds it, in module path order. */
  public File[] getFiles() {
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    List<File> files = new ArrayList<>();
    for (String module : access.getAllModuleNames()) {
      File file = new File(access.getModuleRoot(module), getPath());
      if (file.isFile()) {
        files.add(file);
      }
    }
    return files.toArray(new File[0]);
  }
}
