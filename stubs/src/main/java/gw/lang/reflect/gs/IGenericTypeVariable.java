// Stand-in for the Gosu type system's type variable declared by a generic type, e.g. T of List<T>.
package gw.lang.reflect.gs;

import gw.lang.reflect.IType;

public interface IGenericTypeVariable {
  String getName();

  /** The erasure of its bound, java.lang.Object when it has none. */
  IType getBoundingType();
}
