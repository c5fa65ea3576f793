// Stand-in for the Gosu type system's Java class; a Java type here (JavaType) is its own.
package gw.lang.reflect.java;

public interface IJavaClassInfo {
  /** The class's binary name. */
  String getName();
}
