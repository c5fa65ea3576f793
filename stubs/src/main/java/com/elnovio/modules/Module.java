// Stand-in for the platform's module: a folder of configuration and sources, described by its spec.
package com.elnovio.modules;

import java.io.File;

public class Module {
  private final File _dir;
  private final IModuleSpec _spec;

  public Module(File dir, IModuleSpec spec) {
    _dir = dir;
    _spec = spec;
  }

  public String getName() {
    return _spec.getName();
  }

  public File getDir() {
    return _dir;
  }

  public IModuleSpec getSpec() {
    return _spec;
  }
}
