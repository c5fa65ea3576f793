// Stand-in for the member information of a Gosu class.
package gw.lang.reflect.gs;

import gw.lang.reflect.ITypeInfo;

public interface IGosuClassTypeInfo extends ITypeInfo {
}
