// Stand-in for the platform's module description: its name and its source folders.
package com.elnovio.modules;

public interface IModuleSpec {
  String getName();

  /** The module's full name; the stand-in's modules are known by their name alone. */
  String getFullyQualifiedName();

  IModuleSrcSpec[] getSources();

  /** The modules this one depends on; a module of the running module path names none. */
  default IModuleDependencySpec[] getDependencies() {
    return new IModuleDependencySpec[0];
  }
}
