// Stand-in for the repository of Gosu source files that a Gosu class type loader reads: the names of
// the files of an extension, and the file of a name.
package gw.lang.reflect.gs;

import java.util.Set;

public interface IGosuClassRepository {
  /** The full names of the classes whose file has that extension, e.g. ".gs". */
  Set<String> getAllTypeNames(String extension);

  /** The file of that class and extension, or null. */
  ISourceFileHandle findClass(String typeName, String extension);
}
