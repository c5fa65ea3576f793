// Stands in for the platform's plain logger of its public API, used by Gosu and tool code: messages
// go to the "Tools" slf4j logger.
package gw.api.util;

import org.slf4j.LoggerFactory;

public final class Logger {
  private static final org.slf4j.Logger LOG = LoggerFactory.getLogger("Tools");

  private Logger() {
  }

  public static void logInfo(Object message) {
    LOG.info(String.valueOf(message));
  }

  public static void logDebug(Object message) {
    LOG.debug(String.valueOf(message));
  }

  public static void logWarning(Object message) {
    LOG.warn(String.valueOf(message));
  }

  public static void logError(Object message) {
    LOG.error(String.valueOf(message));
  }

  public static void logError(Object message, Throwable error) {
    LOG.error(String.valueOf(message), error);
  }
}
