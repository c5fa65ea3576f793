/*
 * Static logging facade for the upgrader. Each message goes to the "Upgrader" logger in the config
 * category, and then to the one registered listener if there is one, so other code can mirror
 * upgrader output.
 */
package com.elnovio.tools.upgrade2;

import com.elnovio.logging.LoggerCategory;

public class UpgraderLogger {
  private static final LoggerCategory _logger = new LoggerCategory(LoggerCategory.CONFIG, "Upgrader");

  public static IUpgraderLoggerListener getListener() {
    return _listener;
  }

  public static void setListener(IUpgraderLoggerListener listener) {
    _listener = listener;
  }

  /**
   * This is shared by all callers. Setting it replaces any earlier listener, and setting null
   * stops forwarding.
   */
  private static IUpgraderLoggerListener _listener;

  public static void debug(String message) {
    _logger.debug(message);
    if (_listener != null) {
      _listener.debug(message);
    }
  }

  public static void info(String message) {
    _logger.info(message);
    if (_listener != null) {
      _listener.info(message);
    }
  }

  public static void warn(String message) {
    _logger.warn(message);
    if (_listener != null) {
      _listener.warn(message);
    }
  }

  public static void error(String message) {
    _logger.error(message);
    if (_listener != null) {
      _listener.error(message);
    }
  }

  public static void error(String message, Throwable throwable) {
    _logger.error(message, throwable);
    if (_listener != null) {
      _listener.error(message, throwable);
    }
  }

}
