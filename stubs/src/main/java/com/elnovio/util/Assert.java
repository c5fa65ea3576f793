// Stands in for the platform's assertions under the name some tools import; they are those of
// gw.pl.util.Assert.
package com.elnovio.util;

public final class Assert {
  private Assert() {
  }

  /** Fails with the message it is given; passes when it is given none (null). */
  public static void check(String failureMessage) {
    gw.pl.util.Assert.check(failureMessage);
  }
}
