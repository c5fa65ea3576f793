// Stand-in for the Gosu type system's inside view of a Gosu class: the parse of its bodies.
package gw.internal.gosu.parser;

import gw.lang.reflect.gs.IGosuClass;

public interface IGosuClassInternal extends IGosuClass {
  /** The class's source parsed whole, statements and expressions included (GosuBodyParser). */
  GosuClassParseInfo getParseInfo();
}
