// Stand-in for the Gosu type system's annotation on a type: its type and an instance of it.
package gw.lang.reflect;

public interface IAnnotationInfo {
  IType getType();

  /** The annotation as an object of its (Java annotation) type, its elements holding the given values. */
  Object getInstance();

  /** The same as getInstance. */
  default Object getValue() {
    return getInstance();
  }
}
