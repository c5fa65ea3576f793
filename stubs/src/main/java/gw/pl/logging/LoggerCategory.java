// Stands in for the platform's logger categories: one slf4j logger per named category.
package gw.pl.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerCategory {
  public static final Logger API = LoggerFactory.getLogger("Api");
  public static final Logger CONFIG = LoggerFactory.getLogger("Config");
  public static final Logger CONFIG_UPGRADER = LoggerFactory.getLogger("ConfigUpgrader");
  public static final Logger TEST = LoggerFactory.getLogger("Test");

  private LoggerCategory() {
  }
}
