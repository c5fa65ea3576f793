// Stand-in for the platform's description of a module's dependency on another module (the type only).
package com.elnovio.modules;

public interface IModuleDependencySpec {
}
