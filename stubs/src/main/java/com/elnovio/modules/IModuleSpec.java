// Stand-in for the platform's module description: its name and its source folders.
package com.elnovio.modules;

public interface IModuleSpec {
  String getName();

  IModuleSrcSpec[] getSources();
}
