// Stands in for the platform's exception helper: turns checked exceptions into unchecked ones.
package gw.pl.util;

public class ExceptionUtil {
  protected ExceptionUtil() {
  }

  /** The exception itself when unchecked, else a RuntimeException that wraps it. */
  public static RuntimeException convertToRuntimeException(Throwable t) {
    return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
  }

  /** Throws the exception unchecked: errors and runtime exceptions as they are, others wrapped. */
  public static RuntimeException throwUnchecked(Throwable t) {
    if (t instanceof Error) {
      throw (Error) t;
    }
    throw convertToRuntimeException(t);
  }
}
