// Stand-in for the platform's key of a configuration folder that each module may provide, the
// files of all of them being read.
package com.elnovio.modules.key;

public class MultiDirKey extends ConfigResourceKey {
  public MultiDirKey(String path) {
    super(path);
  }

  @Override
  protected boolean isDirectory() {
    return true;
  }
}
