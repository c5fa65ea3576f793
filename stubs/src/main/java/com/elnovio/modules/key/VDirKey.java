// Stand-in for the platform's key of a virtual configuration folder: the folder of that path in
// every module, seen as one, each file taken from the first module of the module path that holds it.
package com.elnovio.modules.key;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.VirtualDirectory;

public class VDirKey extends ConfigResourceKey {
  public VDirKey(String path) {
    super(path);
  }

  public VirtualDirectory getDir() {
    return ConfigFileAccess.INSTANCE.get().getDir(this);
  }

  @Override
  protected boolean isDirectory() {
    return true;
  }
}
