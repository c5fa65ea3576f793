// Stand-in for the platform's key of a configuration folder that each module may provide, the
// files of all of them being read.
package com.elnovio.modules.key;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.MultiDirectory;

import java.io.File;
import java.util.LinkedHashMap;

public class MultiDirKey extends ConfigResourceKey {
  public MultiDirKey(String path) {
    super(path);
  }

  /** The folder of the path in each module that holds it, in module path order. */
  public MultiDirectory getDirs() {
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    LinkedHashMap<String, File> dirs = new LinkedHashMap<>();
    for (String module : access.getAllModuleNames()) {
      File dir = new File(access.getModuleRoot(module), getPath());
      if (dir.isDirectory()) {
        dirs.put(module, dir);
      }
    }
    return new MultiDirectory(dirs, dirs.values().toArray(new File[0]));
  }

  @Override
  protected boolean isDirectory() {
    return true;
  }
}
