// Stand-in for a Gosu enhancement: a .gsx file that adds members to another type.
package gw.lang.reflect.gs;

import gw.lang.reflect.IType;

public interface IGosuEnhancement extends IGosuClass {
  /** The type the enhancement adds members to. */
  IType getEnhancedType();
}
