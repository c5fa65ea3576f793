// Stands in for the platform's helper on dotted type names.
package gw.util;

public final class GosuClassUtil {
  private GosuClassUtil() {
  }

  /** "a.b.C" gives "a.b"; a name without a dot gives "". */
  public static String getPackage(String typeName) {
    int dot = typeName.lastIndexOf('.');
    return dot < 0 ? "" : typeName.substring(0, dot);
  }

  /** "a.b.C" gives "C". */
  public static String getNameNoPackage(String typeName) {
    return typeName.substring(typeName.lastIndexOf('.') + 1);
  }
}
