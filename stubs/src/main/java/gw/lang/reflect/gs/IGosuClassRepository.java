// Stand-in for the repository of Gosu source files that a Gosu class type loader reads: the names of
// the files of an extension, and the file of a name.
package gw.lang.reflect.gs;

import java.util.Set;
import java.util.TreeSet;

public interface IGosuClassRepository {
  /** The full names of the classes whose file has that extension, e.g. ".gs". */
  Set<String> getAllTypeNames(String extension);

  /** The full names of the classes whose file has one of those extensions. */
  default Set<String> getAllTypeNames(String[] extensions) {
    Set<String> names = new TreeSet<>();
    for (String extension : extensions) {
      names.addAll(getAllTypeNames(extension));
    }
    return names;
  }

  /** The file of that class and extension, or null. */
  ISourceFileHandle findClass(String typeName, String extension);
}
