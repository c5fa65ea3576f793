// Stand-in for the Gosu type system's method of a Java class with its generic parameter types. Java
// methods are seen through their erasure here, as plain methods, so none is one.
package gw.lang.reflect.java;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;

public interface IJavaMethodInfo extends IMethodInfo {
  IParameterInfo[] getGenericParameters();
}
