// Stands in for the platform's exception helper: turns checked exceptions into unchecked ones, finds
// the exception a plain wrapper wraps, and lists the messages of an exception's causes.
package gw.pl.util;

import java.util.ArrayList;
import java.util.List;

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

  /**
   * The exception that plain RuntimeExceptions wrap (those convertToRuntimeException makes), else
   * the exception.
   */
  public static Throwable unwrapException(Throwable t) {
    while (t.getClass() == RuntimeException.class && t.getCause() != null) {
      t = t.getCause();
    }
    return t;
  }

  /** The message of the exception and of each of its causes in turn (the description where none). */
  public static List<String> getCausesStrings(Throwable t) {
    List<String> strings = new ArrayList<>();
    for (Throwable cause = t; cause != null; cause = cause.getCause()) {
      strings.add(cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : cause.toString());
    }
    return strings;
  }
}
