// Stand-in for the platform's digest of a module's configuration, kept to the listing of the files
// that the digest covers: every file under the module's config folder.
package com.elnovio.pl.system.server.config.manager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;

public final class ConfigurationDigestCalculator {
  public static final List<DirectoryPattern> STANDARD_DIR_PATTERNS =
      Collections.singletonList(new DirectoryPattern("config", "*"));

  private ConfigurationDigestCalculator() {
  }

  /** The files that the resolved pattern matches, in name order; none if its folder is missing. */
  public static List<Path> listAndFilterFiles(Logger logger, DirectoryPattern pattern) {
    if (!Files.isDirectory(pattern.getDir())) {
      logger.debug("No folder {}", pattern.getDir());
      return Collections.emptyList();
    }
    PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern.getGlob());
    try (Stream<Path> files = Files.walk(pattern.getDir())) {
      List<Path> matching = files.filter(Files::isRegularFile)
          .filter(file -> matcher.matches(file.getFileName()))
          .sorted()
          .collect(Collectors.toList());
      logger.debug("{} files match {} in {}", matching.size(), pattern.getGlob(), pattern.getDir());
      return matching;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
