// Stands in for the platform's argument checks: a null argument is refused by its name.
package gw.pl.util;

public class ArgCheck {
  private ArgCheck() {
  }

  public static void nonNull(Object value, String name) {
    if (value == null) {
      throw new IllegalArgumentException(name + " must not be null");
    }
  }
}
