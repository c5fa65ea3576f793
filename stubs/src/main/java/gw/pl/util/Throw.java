// Stands in for the platform's checks that throw with a message: each takes the message of the
// failure, or null when there is none.
package gw.pl.util;

public class Throw {
  protected Throw() {
  }

  /** Throws IllegalArgumentException with the message, unless it is null. */
  public static void illegalArgumentUnless(String message) {
    if (message != null) {
      throw new IllegalArgumentException(message);
    }
  }

  /** Throws IllegalStateException with the message, unless it is null. */
  public static void illegalStateUnless(String message) {
    if (message != null) {
      throw new IllegalStateException(message);
    }
  }
}
