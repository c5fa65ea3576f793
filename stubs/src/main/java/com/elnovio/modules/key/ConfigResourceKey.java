// Stand-in for the platform's name of a configuration resource: its path relative to a module folder.
package com.elnovio.modules.key;

public abstract class ConfigResourceKey {
  private final String _path;

  protected ConfigResourceKey(String path) {
    _path = path;
  }

  public String getPath() {
    return _path;
  }
}
