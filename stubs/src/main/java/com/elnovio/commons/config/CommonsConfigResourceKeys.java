// Stand-in for the platform's keys of the configuration resources shared by its products.
package com.elnovio.commons.config;

import com.elnovio.modules.key.LocaleFileKey;
import com.elnovio.modules.key.LocalizedMultiDirKey;
import com.elnovio.modules.key.MultiDirKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;

public final class CommonsConfigResourceKeys {
  /** The Gosu registry of the application. */
  public static final SingleFileKey REGISTRY_GOSU_XML = new SingleFileKey("config/registry-gosu.xml");

  /** The entities and typelists of the data model, and the customer's extensions of them (see MetadataLoader). */
  public static final VDirKey METADATA_ENTITY_DIR = new VDirKey("config/metadata/entity");
  public static final VDirKey METADATA_TYPELIST_DIR = new VDirKey("config/metadata/typelist");
  public static final VDirKey EXTENSIONS_ENTITY_DIR = new VDirKey("config/extensions/entity");
  public static final VDirKey EXTENSIONS_TYPELIST_DIR = new VDirKey("config/extensions/typelist");

  /** The entity and typelist files the code generators read, right in each module's folder (see EntityGenerator). */
  public static final MultiDirKey METADATA_DIR = new MultiDirKey("config/metadata");

  /** The Gosu source folders of the modules: classes, and tests. */
  public static final VDirKey GOSU_CLASSES_DIR = new VDirKey("gsrc");
  public static final VDirKey GOSU_TEST_DIR = new VDirKey("gtest");

  /** The page configuration files (.pcf). */
  public static final VDirKey PCF_DIR = new VDirKey("config/web/pcf");

  /** The SOAP web services registered (.rws files). */
  public static final VDirKey SOAP_REGISTRY_DIR = new VDirKey("config/webservices");

  /** The data type files (.dti) of the modules. */
  public static final VDirKey DATATYPES_DIR = new VDirKey("config/datatypes");

  /** The folders of the locales (config/locale/<code>) of every module: display keys, typelist names. */
  public static final LocalizedMultiDirKey LOCALE_DIR = new LocalizedMultiDirKey("config/locale");

  /** The typekey names and descriptions of a locale (see TypeKeyLocalizationCache). */
  public static final LocaleFileKey TYPELIST_PROPERTIES = new LocaleFileKey("config/locale", "typelist.properties");

  /** The prefixes of the display keys that DisplayKeyGenerator makes fields of, one a line. */
  public static final MultiFileKey DISPLAY_KEY_PREFIX_FILE = new MultiFileKey("config/locale/PrefixesForDisplayKeysToGenerate.txt");

  private CommonsConfigResourceKeys() {
  }
}
