// Stand-in for the Gosu type system's property of a Java class with its generic type. Java
// properties are seen through their erasure here, as plain properties, so none is one.
package gw.lang.reflect.java;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

public interface IJavaPropertyInfo extends IPropertyInfo {
  IType getGenericIntrinsicType();
}
