// Stands in for the platform's class-name helper: the simple name of a dotted class name.
package gw.lang.reflect;

public final class ClassUtil {
  private ClassUtil() {
  }

  /** "com.acme.Widget" gives "Widget"; a name without a package is returned as it is. */
  public static String getNameNoPackage(String className) {
    return className.substring(className.lastIndexOf('.') + 1);
  }

  /** The class's name without its package. */
  public static String getNameNoPackage(Class<?> cls) {
    return getNameNoPackage(cls.getName());
  }
}
