// Stands in for the platform's shared Integer objects: the boxed value of an int, one object a value
// where the JDK caches it.
package gw.pl.util;

public final class StaticInt {
  private StaticInt() {
  }

  public static Integer get(int value) {
    return Integer.valueOf(value);
  }
}
