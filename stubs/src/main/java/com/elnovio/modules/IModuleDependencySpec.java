// Stand-in for the platform's description of a module's dependency on another module: the name of
// the module depended on.
package com.elnovio.modules;

public interface IModuleDependencySpec {
  String getName();
}
