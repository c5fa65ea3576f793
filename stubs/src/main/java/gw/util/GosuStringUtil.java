// Stands in for the platform's string helper, kept to capitalizing a word; commons-lang does the work.
package gw.util;

import org.apache.commons.lang.StringUtils;

public class GosuStringUtil {
  private GosuStringUtil() {
  }

  /** The text with its first character in upper case, e.g. "foo" gives "Foo". */
  public static String capitalize(String text) {
    return StringUtils.capitalize(text);
  }
}
