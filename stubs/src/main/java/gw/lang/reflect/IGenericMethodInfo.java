// Stand-in for the Gosu type system's method or constructor that declares type variables. Methods
// are seen through their erasure here, so none is one.
package gw.lang.reflect;

import gw.lang.reflect.gs.IGenericTypeVariable;

public interface IGenericMethodInfo {
  IGenericTypeVariable[] getTypeVariables();
}
