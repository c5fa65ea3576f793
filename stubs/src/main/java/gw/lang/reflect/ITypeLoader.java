// Stand-in for the Gosu type system's type loader: one source of types, asked in turn by TypeSystem.
package gw.lang.reflect;

import java.util.Set;

public interface ITypeLoader {
  /** The full names of the types this loader can list. */
  Set<? extends CharSequence> getAllTypeNames();

  /** The type of that full name, or null when this loader has none. Called by TypeSystem. */
  IType getType(String fullName);
}
