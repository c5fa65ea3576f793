// Stand-in for the Gosu runtime's view of an instance of a compiled Gosu class.
package gw.lang.reflect.gs;

import gw.lang.reflect.IType;

public interface IGosuClassObject {
  IType getIntrinsicType();
}
