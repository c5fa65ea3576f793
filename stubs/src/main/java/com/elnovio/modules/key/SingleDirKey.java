// Stand-in for the platform's key of a configuration folder that one module provides whole: the
// first module of the module path that holds it.
package com.elnovio.modules.key;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.SingleDirectory;

public class SingleDirKey extends ConfigResourceKey {
  public SingleDirKey(String path) {
    super(path);
  }

  public SingleDirectory getDir() {
    return ConfigFileAccess.INSTANCE.get().getDir(this);
  }

  @Override
  protected boolean isDirectory() {
    return true;
  }
}
