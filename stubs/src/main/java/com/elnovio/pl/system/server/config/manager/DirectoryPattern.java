// Stand-in for the platform's pattern of configuration files: a folder and a glob that the names of
// the files in it, at any depth, must match.
package com.elnovio.pl.system.server.config.manager;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class DirectoryPattern {
  private final Path _dir;
  private final String _glob;

  public DirectoryPattern(String dir, String glob) {
    this(Paths.get(dir), glob);
  }

  private DirectoryPattern(Path dir, String glob) {
    _dir = dir;
    _glob = glob;
  }

  /** The same pattern with its folder taken relative to the given root. */
  public DirectoryPattern resolve(Path root) {
    return new DirectoryPattern(root.resolve(_dir), _glob);
  }

  Path getDir() {
    return _dir;
  }

  String getGlob() {
    return _glob;
  }
}
