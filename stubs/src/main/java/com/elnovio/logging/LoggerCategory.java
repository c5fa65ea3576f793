// Stand-in for the platform's logger categories under the logging system's name, kept to those the
// tools use: one slf4j logger a category. TEST is a category of its own, which logs through its
// slf4j logger.
package com.elnovio.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggerCategory {
  public static final Logger CONFIG = LoggerFactory.getLogger("Config");
  public static final LoggerCategory TEST = new LoggerCategory("Test");

  private final Logger _logger;

  private LoggerCategory(String name) {
    _logger = LoggerFactory.getLogger(name);
  }

  public void info(String message) {
    _logger.info(message);
  }
}
