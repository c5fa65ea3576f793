// Stand-in for the platform's exception helpers, kept to the root cause of an exception.
package com.elnovio.pl.system.exception;

public final class Exceptions {
  private Exceptions() {
  }

  /** The innermost cause of the chain, the exception itself when it has no cause. */
  public static Throwable getRootCause(Throwable throwable) {
    Throwable root = throwable;
    while (root.getCause() != null && root.getCause() != root) {
      root = root.getCause();
    }
    return root;
  }
}
