// Stand-in for the Gosu type system's type variable used as a type. Types here are erased, so
// TypeSystem hands out none; the doc tools still test for it.
package gw.lang.reflect;

public interface ITypeVariableType extends IType {
  IType getBoundingType();
}
