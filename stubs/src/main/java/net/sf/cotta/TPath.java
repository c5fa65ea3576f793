// Stands in for the cotta file library (not served by any registry): a path as a list of names,
// absolute (from "/") or relative, independent of any file system.
package net.sf.cotta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TPath implements Comparable<TPath> {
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

  /** The path of a relative path below this one. */
  public TPath join(TPath relativePath) {
    return join(relativePath.toPathString());
  }

  /** This path relative to the given one, with ".." parts where it is not below it. */
  public TPath pathFrom(TPath base) {
    int common = 0;
    while (common < base._names.size() && common < _names.size() && base._names.get(common).equals(_names.get(common))) {
      common++;
    }
    List<String> names = new ArrayList<>();
    for (int i = common; i < base._names.size(); i++) {
      names.add("..");
    }
    names.addAll(_names.subList(common, _names.size()));
    return new TPath(false, names);
  }

  /** Whether this path lies below the given one (and is not that path itself). */
  public boolean isChildOf(TPath parent) {
    return parent._absolute == _absolute && _names.size() > parent._names.size()
        && _names.subList(0, parent._names.size()).equals(parent._names);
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

  public String toPathString(PathSeparator separator) {
    return toPathString().replace("/", separator.value());
  }

  /** The path string with this machine's separator. */
  public String toSystemPathString() {
    return toPathString().replace("/", java.io.File.separator);
  }

  /** Orders paths by their path strings. */
  @Override
  public int compareTo(TPath other) {
    return toPathString().compareTo(other.toPathString());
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
