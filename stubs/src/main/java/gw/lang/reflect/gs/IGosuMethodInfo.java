// Stand-in for the Gosu type system's method of a Gosu class.
package gw.lang.reflect.gs;

import gw.lang.reflect.IMethodInfo;

public interface IGosuMethodInfo extends IMethodInfo {
}
