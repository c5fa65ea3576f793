// Stands in for the platform's build properties: the root of the development tree, here the
// application folder the tool runs in (see EnvironmentDetector), whose modules hold the sources.
package com.elnovio.util;

import com.elnovio.modules.path.EnvironmentDetector;

import java.io.File;

public final class BuildProperties {
  private BuildProperties() {
  }

  public static File getRootDir() {
    return new EnvironmentDetector().getApplicationRootFolder();
  }
}
