// Stand-in for the platform's detection of the application a tool runs in. The application root is
// the folder that holds the "modules" folder: the working directory or the nearest folder above it
// that does. So a tool is pointed at an application by starting it in that application's folder.
package com.elnovio.modules.path;

import java.io.File;

public class EnvironmentDetector {

  public File getApplicationRootFolder() {
    File start = new File(System.getProperty("user.dir")).getAbsoluteFile();
    for (File dir = start; dir != null; dir = dir.getParentFile()) {
      if (new File(dir, "modules").isDirectory()) {
        return dir;
      }
    }
    throw new IllegalStateException("No application root: neither " + start
        + " nor a folder above it holds a 'modules' folder");
  }

  /** The application the tool runs in, known by its root folder; fails when it runs in none. */
  public File getEnvironment() {
    return getApplicationRootFolder();
  }
}
