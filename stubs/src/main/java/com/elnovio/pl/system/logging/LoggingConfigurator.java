// Stand-in for the platform's guard of the logging configuration: while it is locked,
// LoggingSystemProvider leaves the console configuration as it is.
package com.elnovio.pl.system.logging;

public final class LoggingConfigurator {
  private static final LoggingConfigurator INSTANCE = new LoggingConfigurator();

  private boolean _locked;

  private LoggingConfigurator() {
  }

  public static LoggingConfigurator get() {
    return INSTANCE;
  }

  public synchronized void lockConfiguration() {
    _locked = true;
  }

  public synchronized void unlockConfiguration() {
    _locked = false;
  }

  public synchronized boolean isLocked() {
    return _locked;
  }
}
