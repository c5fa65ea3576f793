// Stands in for the platform's argument checks.
package gw.pl.util;

public class ArgCheck {
  protected ArgCheck() {
  }

  /** Throws IllegalArgumentException naming the argument when it is null. */
  public static void nonNull(Object value, String name) {
    if (value == null) {
      throw new IllegalArgumentException(name + " must not be null");
    }
  }
}
