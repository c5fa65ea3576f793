/*
 * Contract for locating the typelist properties file of a language and module.
 */
package com.elnovio.tools.locale;

import java.io.File;

public interface TypeListPropertiesFileLocator {
  File getTypeListPropertiesFile(String languageCode, String module);
}
