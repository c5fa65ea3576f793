// Stands in for the cotta file library (not served by any registry): a path as a list of names,
// absolute (from "/") or relative, independent of any file system.
package net.sf.cotta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TPath {
  private final boolean _absolute;
  private final List<String> _names;

  private TPath(boolean absolute, List<String> names) {
    _absolute = absolute;
    _names = names;
  }

  /** Parses a path written with "/" or "\"; "." parts are dropped and ".." parts go up a level. */
  public static TPath parse(String path) {
    String normal = path.replace('\\', '/');
    List<String> names = new ArrayList<>();
    for (String name : normal.split("/")) {
      if (name.isEmpty() || name.equals(".")) {
        continue;
      }
      if (name.equals("..") && !names.isEmpty() && !names.get(names.size() - 1).equals("..")) {
        names.remove(names.size() - 1);
      } else {
        names.add(name);
      }
    }
    return new TPath(normal.startsWith("/"), names);
  }

  /** The path of a name, or of a relative path, below this one. */
  public TPath join(String relativePath) {
    return parse(toPathString() + "/" + relativePath);
  }

  /** The enclosing path; the root and the empty relative path have none (null). */
  public TPath parent() {
    if (_names.isEmpty()) {
      return null;
    }
    return new TPath(_absolute, _names.subList(0, _names.size() - 1));
  }

  public String lastElementName() {
    return _names.isEmpty() ? "" : _names.get(_names.size() - 1);
  }

  public String toPathString() {
    String joined = String.join("/", _names);
    return _absolute ? "/" + joined : (joined.isEmpty() ? "." : joined);
  }

  /** The path string with this machine's separator. */
  public String toSystemPathString() {
    return toPathString().replace("/", java.io.File.separator);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TPath && ((TPath) o)._absolute == _absolute && ((TPath) o)._names.equals(_names);
  }

  @Override
  public int hashCode() {
    return Arrays.asList(_absolute, _names).hashCode();
  }

  @Override
  public String toString() {
    return toPathString();
  }
}
