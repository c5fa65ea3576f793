// Stand-in for the platform's logger categories of its public API: one slf4j logger a category,
// kept to those the tools use.
package gw.api.system;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PLLoggerCategory {
  /** Messages meant for the console of a command-line tool. */
  public static final Logger SYSOUT = LoggerFactory.getLogger("SysOut");
  public static final Logger CONFIG = LoggerFactory.getLogger("Config");
  public static final Logger CONFIG_UPGRADER = LoggerFactory.getLogger("ConfigUpgrader");
  public static final Logger JSON_SCHEMA_CONFIG = LoggerFactory.getLogger("JsonSchemaConfig");
  public static final Logger JSON_MAPPING_CONFIG = LoggerFactory.getLogger("JsonMappingConfig");
  /** The logger of the command-line tools, the one of com.elnovio.pl.system.logging.PLLoggerCategory. */
  public static final Logger TOOLS = LoggerFactory.getLogger("Tools");
  public static final Logger VERSIONS = LoggerFactory.getLogger("Versions");
  public static final Logger GLOBALIZATION = LoggerFactory.getLogger("Globalization");

  private PLLoggerCategory() {
  }
}
