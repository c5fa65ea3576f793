// Stand-in for the platform's public logger categories, kept to those the tools use.
package gw.api.system;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PLLoggerCategory {
  /** Messages meant for the console of a command-line tool. */
  public static final Logger SYSOUT = LoggerFactory.getLogger("SysOut");

  private PLLoggerCategory() {
  }
}
