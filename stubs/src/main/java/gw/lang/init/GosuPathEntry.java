// Stand-in for the Gosu runtime's path entry: a module folder and the source folders it holds.
package gw.lang.init;

import java.io.File;
import java.util.List;

public class GosuPathEntry {
  private final File _root;
  private final List<File> _sources;

  public GosuPathEntry(File root, List<File> sources) {
    _root = root;
    _sources = sources;
  }

  /** The module folder. */
  public File getRoot() {
    return _root;
  }

  public List<File> getSources() {
    return _sources;
  }
}
