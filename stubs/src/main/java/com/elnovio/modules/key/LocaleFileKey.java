// Stand-in for the platform's key of a configuration file that each locale folder may hold:
// <base path>/<locale code>/<file name>, e.g. config/locale/en_US/typelist.properties.
package com.elnovio.modules.key;

public class LocaleFileKey extends ConfigResourceKey {
  private final String _basePath;
  private final String _fileName;

  public LocaleFileKey(String basePath, String fileName) {
    super(basePath + "/" + fileName);
    _basePath = basePath;
    _fileName = fileName;
  }

  /** The folder that holds the locale folders, relative to a module folder. */
  public String getBasePath() {
    return _basePath;
  }

  public String getFileName() {
    return _fileName;
  }
}
