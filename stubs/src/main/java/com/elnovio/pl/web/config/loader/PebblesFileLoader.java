// Stand-in for the platform's loader of the web configuration files. They lie in the folders
// config/web/<folder> of the application's modules; along the module path (see ConfigFileAccess),
// the first module that holds a file of a relative path wins, and the same path in a later module
// is shadowed.
package com.elnovio.pl.web.config.loader;

import com.elnovio.modules.ConfigFileAccess;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PebblesFileLoader {
  /** The folder of a module that holds its web configuration. */
  public static final String WEB_CONFIG_DIR = "config/web";

  /** The files named *.<extension> below config/web/<folder> of the modules, in module path order. */
  public List<File> loadFiles(String folder, String extension) {
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    List<File> files = new ArrayList<>();
    Set<Path> relativePaths = new HashSet<>();
    for (String moduleName : access.getAllModuleNames()) {
      Path dir = new File(access.getModuleRoot(moduleName), WEB_CONFIG_DIR + "/" + folder).toPath();
      if (!Files.isDirectory(dir)) {
        continue;
      }
      try (Stream<Path> walk = Files.walk(dir)) {
        for (Path path : walk.sorted().collect(Collectors.toList())) {
          if (Files.isRegularFile(path) && path.getFileName().toString().endsWith("." + extension)
              && relativePaths.add(dir.relativize(path))) {
            files.add(path.toFile());
          }
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return files;
  }

  /** Drops what the loader keeps between loads; this one keeps nothing. */
  public void clear() {
  }
}
