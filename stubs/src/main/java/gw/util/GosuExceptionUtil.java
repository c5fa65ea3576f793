// Stands in for the platform's helper that throws any exception unchecked.
package gw.util;

public final class GosuExceptionUtil {
  private GosuExceptionUtil() {
  }

  /**
   * Throws the exception: an unchecked one as it is, a checked one wrapped with the context in its
   * message. Declared to return one, so callers can write "throw forceThrow(...)".
   */
  public static RuntimeException forceThrow(Throwable t, String context) {
    if (t instanceof RuntimeException) {
      throw (RuntimeException) t;
    }
    if (t instanceof Error) {
      throw (Error) t;
    }
    throw new RuntimeException(context + ": " + t, t);
  }
}
