// Stand-in for the platform's keys of the configuration resources shared by its products.
package com.elnovio.commons.config;

import com.elnovio.modules.key.LocaleFileKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;

public final class CommonsConfigResourceKeys {
  /** The Gosu registry of the application. */
  public static final SingleFileKey REGISTRY_GOSU_XML = new SingleFileKey("config/registry-gosu.xml");

  /** The data type files (.dti) of the modules. */
  public static final VDirKey DATATYPES_DIR = new VDirKey("config/datatypes");

  /** The typekey names and descriptions of a locale (see TypeKeyLocalizationCache). */
  public static final LocaleFileKey TYPELIST_PROPERTIES = new LocaleFileKey("config/locale", "typelist.properties");

  /** The prefixes of the display keys that DisplayKeyGenerator makes fields of, one a line. */
  public static final MultiFileKey DISPLAY_KEY_PREFIX_FILE = new MultiFileKey("config/locale/PrefixesForDisplayKeysToGenerate.txt");

  private CommonsConfigResourceKeys() {
  }
}
