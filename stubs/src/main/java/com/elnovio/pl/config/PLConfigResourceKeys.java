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
  /** The rule sets (.grs) and their rules, below a folder named rules. */
  public static final VDirKey NEW_RULE_DIR = new VDirKey("config/rules");

  private PLConfigResourceKeys() {
  }
}
