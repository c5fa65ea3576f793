// Stands in for the platform's command-line helper: runs a command line through gw.util.Shell,
// printing its output, and fails when it cannot start or exits with a non-zero status.
package com.elnovio.commons.util;

import gw.util.Shell;

public final class CmdLineUtil {
  private CmdLineUtil() {
  }

  public static void execCmdLine(String cmdLine) {
    Shell.buildProcess(cmdLine).withStdOutHandler(System.out::println).exec();
  }
}
