// Stands in for the platform's string helper.
package gw.pl.util;

public class StringUtil {
  protected StringUtil() {
  }

  /** The value's text, or "" for null. */
  public static String asStringOrEmpty(Object value) {
    return value == null ? "" : value.toString();
  }
}
