// Stands in for the platform's assertions: a check fails with the message it is given, and passes
// when it is given none (null).
package gw.pl.util;

public class Assert {
  private Assert() {
  }

  public static void check(String failureMessage) {
    if (failureMessage != null) {
      throw new IllegalStateException(failureMessage);
    }
  }
}
