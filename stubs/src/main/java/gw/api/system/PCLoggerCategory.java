// Stands in for the policy product's logger categories, kept to those the tools use.
package gw.api.system;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PCLoggerCategory {
  public static final Logger CONFIG = LoggerFactory.getLogger("Config");

  private PCLoggerCategory() {
  }
}
