// Stand-in for the platform's localized configuration folder that every module may hold (e.g.
// config/locale, a folder a locale): the folders of one path in the modules of the module path.
package com.elnovio.modules.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public class LocalizedMultiDirectory extends MultiDirectory {
  private final String _path;
  private final List<File> _moduleRoots;

  /** The folder at the path (relative to a module folder) of each module folder, in module path order. */
  public LocalizedMultiDirectory(String path, List<File> moduleRoots) {
    super(path, moduleRoots);
    _path = path;
    _moduleRoots = moduleRoots;
  }

  /**
   * Runs the block once for each relative path of a file below the folders, sorted, on the files of
   * that path in the modules that hold it, in module path order.
   */
  public void eachFile(MultiFileBlock block) {
    Map<String, List<File>> files = new TreeMap<>();
    for (File root : _moduleRoots) {
      Path dir = new File(root, _path).toPath();
      if (!Files.isDirectory(dir)) {
        continue;
      }
      try (Stream<Path> paths = Files.walk(dir)) {
        paths.filter(Files::isRegularFile).sorted().forEach(path -> files
            .computeIfAbsent(dir.relativize(path).toString(), relative -> new ArrayList<>()).add(path.toFile()));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    files.values().forEach(block::run);
  }
}
