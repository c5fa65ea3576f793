// Stands in for the platform's formatting of display key values: java.text.MessageFormat patterns.
package com.elnovio.pl.system.locale;

import java.text.MessageFormat;

public final class GWMessageFormat {
  private GWMessageFormat() {
  }

  public static String format(String pattern, Object[] args) {
    return MessageFormat.format(pattern, args);
  }
}
