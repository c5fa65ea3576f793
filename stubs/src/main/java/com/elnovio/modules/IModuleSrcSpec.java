// Stand-in for the platform's module source entry: a source folder, relative to the module folder.
package com.elnovio.modules;

public interface IModuleSrcSpec {
  String getValue();
}
