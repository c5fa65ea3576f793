// Stand-in for the Gosu type system's reference to a type: the one instance TypeSystem hands out for
// a name, which stays the same object when the type's source changes and is read anew
// (TypeSystem.refresh).
package gw.lang.reflect;

public interface ITypeRef extends IType {
  /** Forgets what was read from the type's source, so that the next question reads it anew. */
  default void unloadTypeInfo() {
  }
}
