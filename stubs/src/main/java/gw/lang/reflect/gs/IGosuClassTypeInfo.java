// Stand-in for the member information of a Gosu class.
package gw.lang.reflect.gs;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

import java.util.Arrays;

public interface IGosuClassTypeInfo extends ITypeInfo {
  /** The constructor whose parameters are of exactly those types, or null. */
  default IConstructorInfo getConstructor(IType[] parameterTypes) {
    for (IConstructorInfo constructor : getConstructors()) {
      if (Arrays.equals(Arrays.stream(constructor.getParameters()).map(IParameterInfo::getFeatureType).toArray(), parameterTypes)) {
        return constructor;
      }
    }
    return null;
  }
}
