// Stands in for the platform's logger factory under the name the code generators import: the
// default is logging to the console from INFO up (see LoggingSystemProvider).
package com.elnovio.logging;

import gw.logging.LogLevel;

public final class LoggerFactory {
  private LoggerFactory() {
  }

  public static void configureDefault() {
    LoggingSystemProvider.get().configureConsoleOnly(LogLevel.INFO);
  }
}
