// Stand-in for the platform's key of a configuration file that one module provides for all.
package com.elnovio.modules.key;

import com.elnovio.modules.ConfigFileAccess;

import java.io.File;

public class SingleFileKey extends ConfigResourceKey {
  public SingleFileKey(String path) {
    super(path);
  }

  public File getFile() {
    return ConfigFileAccess.INSTANCE.get().getFile(this);
  }
}
