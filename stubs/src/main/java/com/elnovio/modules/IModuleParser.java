// Stand-in for the platform's reader of module descriptions (a modules file, module files or
// poms): the modules a file or folder describes, each with its folder and dependencies.
package com.elnovio.modules;

import java.io.File;
import java.util.List;

public interface IModuleParser {
  List<Module> parse(File file);
}
