// Stands in for the Gosu type system's type that a Java class backs (see IJavaType).
package gw.lang.reflect.java;

import gw.lang.reflect.IType;

public interface IJavaBackedType extends IType {
  Class<?> getBackingClass();
}
