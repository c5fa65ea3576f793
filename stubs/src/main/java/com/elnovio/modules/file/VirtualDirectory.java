// Stand-in for the platform's virtual configuration folder: the folder of one path in each module
// of the module path, seen as one; a file of it is the one of the first module that holds it.
package com.elnovio.modules.file;

import com.elnovio.modules.ConfigFileAccess;

import gw.pl.file.FileBlock;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public class VirtualDirectory {
  private final String _path;
  private final List<File> _moduleRoots;

  /** The folder at the path (relative to a module folder) of each module folder, in module path order. */
  public VirtualDirectory(String path, List<File> moduleRoots) {
    _path = path;
    _moduleRoots = moduleRoots;
  }

  public String getPath() {
    return _path;
  }

  /** The folder's own name, the last of its path. */
  public String getName() {
    return new File(_path).getName();
  }

  /** The folder at the path in each module that holds it, in module path order. */
  public List<File> resolveFilesThatExist() {
    List<File> dirs = new ArrayList<>();
    for (File root : _moduleRoots) {
      File dir = new File(root, _path);
      if (dir.isDirectory()) {
        dirs.add(dir);
      }
    }
    return dirs;
  }

  /** The folder at the path in the module of that name. */
  public File getDirForModule(String moduleName) {
    return new File(ConfigFileAccess.INSTANCE.get().getModuleRoot(moduleName), _path);
  }

  /**
   * Runs the block on each file of the folder itself that the filter accepts, by name; a name that
   * several modules hold, on the first module's.
   */
  public void eachFile(FileBlock block, FileFilter filter) {
    Map<String, File> files = new TreeMap<>();
    for (File root : _moduleRoots) {
      File[] children = new File(root, _path).listFiles(file -> file.isFile() && filter.accept(file));
      for (File child : children == null ? new File[0] : children) {
        files.putIfAbsent(child.getName(), child);
      }
    }
    files.values().forEach(block::run);
  }

  /** Runs the block on each file below the folder, by path; a path that several modules hold, on the first module's. */
  public void eachFileInTree(FileBlock block) {
    Map<String, File> files = new LinkedHashMap<>();
    for (File root : _moduleRoots) {
      Path dir = new File(root, _path).toPath();
      if (!Files.isDirectory(dir)) {
        continue;
      }
      try (Stream<Path> paths = Files.walk(dir)) {
        paths.filter(Files::isRegularFile).sorted()
            .forEach(path -> files.putIfAbsent(dir.relativize(path).toString(), path.toFile()));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    files.values().forEach(block::run);
  }
}
