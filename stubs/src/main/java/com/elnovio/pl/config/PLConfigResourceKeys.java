// Stand-in for the platform's keys of its configuration resources, kept to those the tools name.
package com.elnovio.pl.config;

import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;

public final class PLConfigResourceKeys {
  /** The configuration folder of every module. */
  public static final VDirKey CONFIG_ROOT = new VDirKey("config");
  public static final SingleFileKey CONFIG_XML = new SingleFileKey("config/config.xml");
  public static final SingleFileKey LOGGING_PROPERTIES_FILE = new SingleFileKey("config/logging/logging.properties");
  public static final SingleDirKey DOCUMENT_TEMPLATES = new SingleDirKey("config/resources/doctemplates");
  public static final SingleDirKey EMAIL_TEMPLATES = new SingleDirKey("config/resources/emailtemplates");
  public static final SingleDirKey NOTE_TEMPLATES = new SingleDirKey("config/resources/notetemplates");
  /** The roles and role privileges import files (CSV, see ImportToolsImpl). */
  public static final SingleFileKey ROLES_FILE = new SingleFileKey("config/import/roles.csv");
  public static final SingleFileKey ROLE_PRIVILEGES_FILE = new SingleFileKey("config/import/roleprivileges.csv");
  /** The stylesheet that turns the PCF mapping's XML into CSV. */
  public static final SingleFileKey PCFTOCSV_XSL = new SingleFileKey("config/web/pcftocsv.xsl");
  /** The rule sets (.grs) and their rules, below a folder named rules. */
  public static final VDirKey NEW_RULE_DIR = new VDirKey("config/rules");
  /** The workflow processes, one XML file each (see com.elnovio.pl.system.workflow.config). */
  public static final VDirKey WORKFLOW_CONFIG_DIR = new VDirKey("config/workflow");

  private PLConfigResourceKeys() {
  }
}
