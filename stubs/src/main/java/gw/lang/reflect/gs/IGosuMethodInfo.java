// Stand-in for the Gosu type system's method of a Gosu class.
package gw.lang.reflect.gs;

import gw.lang.reflect.IMethodInfo;

public interface IGosuMethodInfo extends IMethodInfo {
  /** Whether the method is an accessor made for a property; accessors are properties here, not methods. */
  default boolean isMethodForProperty() {
    return false;
  }
}
