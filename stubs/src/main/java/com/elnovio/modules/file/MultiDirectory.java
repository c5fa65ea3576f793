// Stands in for the platform's configuration folder that each module may provide: the folder of one
// path in each module that holds it, by module, in module path order.
package com.elnovio.modules.file;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiDirectory {
  private final Map<String, File> _filesByModule;
  private final File[] _files;

  /** The folders by module name, and all of them in order. */
  public MultiDirectory(LinkedHashMap<String, File> filesByModule, File[] files) {
    _filesByModule = new LinkedHashMap<>(filesByModule);
    _files = files.clone();
  }

  /** The folder at the path (relative to a module folder) of each module folder that holds it, by the module folder's name. */
  protected MultiDirectory(String path, List<File> moduleRoots) {
    _filesByModule = new LinkedHashMap<>();
    for (File root : moduleRoots) {
      File dir = new File(root, path);
      if (dir.isDirectory()) {
        _filesByModule.put(root.getName(), dir);
      }
    }
    _files = _filesByModule.values().toArray(new File[0]);
  }

  /** The folder of that module, or null when it holds none. */
  public File getFileForModule(String moduleName) {
    return _filesByModule.get(moduleName);
  }

  /** The folders, in order. */
  public File[] getFiles() {
    return _files.clone();
  }
}
