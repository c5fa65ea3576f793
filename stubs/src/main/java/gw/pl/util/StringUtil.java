// Stands in for the platform's string helper.
package gw.pl.util;

import java.util.Collection;

public class StringUtil {
  protected StringUtil() {
  }

  /** The value's text, or "" for null. */
  public static String asStringOrEmpty(Object value) {
    return value == null ? "" : value.toString();
  }

  /** The elements' text, in order, with the separator between them. */
  public static StringBuffer join(String separator, Collection<?> elements) {
    StringBuffer result = new StringBuffer();
    boolean first = true;
    for (Object element : elements) {
      if (!first) {
        result.append(separator);
      }
      result.append(element);
      first = false;
    }
    return result;
  }

  /** The index of the first occurrence of the character in the text, or -1. */
  public static int indexOf(CharSequence text, char c) {
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == c) {
        return i;
      }
    }
    return -1;
  }
}
