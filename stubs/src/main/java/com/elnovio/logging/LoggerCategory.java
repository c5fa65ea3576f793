// Stand-in for the platform's logger categories under the logging system's name, kept to those the
// tools use: one slf4j logger a category.
package com.elnovio.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggerCategory {
  public static final Logger CONFIG = LoggerFactory.getLogger("Config");

  private LoggerCategory() {
  }
}
