// Stands in for the platform's plain logger of its public API: messages go to the "Tools" slf4j logger.
package gw.api.util;

import org.slf4j.LoggerFactory;

public final class Logger {
  private static final org.slf4j.Logger LOG = LoggerFactory.getLogger("Tools");

  private Logger() {
  }

  public static void logInfo(String message) {
    LOG.info(message);
  }

  public static void logError(String message) {
    LOG.error(message);
  }

  public static void logError(String message, Throwable t) {
    LOG.error(message, t);
  }
}
