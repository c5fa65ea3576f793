// Stands in for the platform's build properties, kept to the root folder of the development tree:
// the application folder the tool runs in.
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
