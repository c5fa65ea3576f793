// Stand-in for the platform's key of a localized configuration folder that each module may provide
// (a folder a locale below it), the files of all of them being read.
package com.elnovio.modules.key;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.LocalizedMultiDirectory;

public class LocalizedMultiDirKey extends MultiDirKey {
  public LocalizedMultiDirKey(String path) {
    super(path);
  }

  /** The folders of the modules of the module path. */
  public LocalizedMultiDirectory getDirs() {
    return ConfigFileAccess.INSTANCE.get().getDirs(this);
  }
}
