// Stands in for the platform's catalog of localized files: a module's file of a locale lies in
// <module>/config/locale/<locale code>/<file name>.
package com.elnovio.commons.config;

import com.elnovio.modules.ConfigFileAccess;

import java.io.File;

public final class LocaleCatalog {
  public static final LocaleCatalog DEFAULT = new LocaleCatalog("config/locale");

  private final String _basePath;

  private LocaleCatalog(String basePath) {
    _basePath = basePath;
  }

  /** The file of that name of the locale in the module's folder; it need not exist. */
  public File makeFile(String module, String fileName, String localeCode) {
    return new File(ConfigFileAccess.INSTANCE.get().getModuleRoot(module), _basePath + "/" + localeCode + "/" + fileName);
  }
}
