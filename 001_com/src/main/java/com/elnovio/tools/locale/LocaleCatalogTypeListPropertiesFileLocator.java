/*
 * Finds a language's typelist.properties file through the default LocaleCatalog; note that the
 * interface takes the language first while makeFile takes the module first.
 */
package com.elnovio.tools.locale;

import com.elnovio.commons.config.LocaleCatalog;

import java.io.File;

class LocaleCatalogTypeListPropertiesFileLocator implements TypeListPropertiesFileLocator {
  private static final String TYPELIST_PROPERTIES = "typelist.properties";

  @Override
  public File getTypeListPropertiesFile(String languageCode, String module) {
    return LocaleCatalog.DEFAULT.makeFile(module, TYPELIST_PROPERTIES, languageCode);
  }
}
