// Stand-in for the platform's version of one module that the application is built from.
package com.elnovio.pl.system.server;

import java.util.Objects;

/**
 * Equal when name and version both match; prints as name-version.
 */
public final class ModuleVersion {
  private final String _moduleName;
  private final String _version;

  public ModuleVersion(String moduleName, String version) {
    _moduleName = moduleName;
    _version = version;
  }

  public String getModuleName() {
    return _moduleName;
  }

  public String getVersion() {
    return _version;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ModuleVersion && ((ModuleVersion) o)._moduleName.equals(_moduleName)
        && ((ModuleVersion) o)._version.equals(_version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_moduleName, _version);
  }

  @Override
  public String toString() {
    return _moduleName + "-" + _version;
  }
}
