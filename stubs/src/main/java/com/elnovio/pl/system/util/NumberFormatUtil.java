// Stands in for the platform's number parsing of configuration values.
package com.elnovio.pl.system.util;

import java.math.BigDecimal;

import org.apache.commons.beanutils.ConversionException;

public final class NumberFormatUtil {
  private NumberFormatUtil() {
  }

  /** The number the text gives; text that is no number throws org.apache.commons.beanutils.ConversionException. */
  public static BigDecimal parse(String text) {
    try {
      return new BigDecimal(text.trim());
    } catch (NumberFormatException e) {
      throw new ConversionException("\"" + text + "\" is no number", e);
    }
  }
}
