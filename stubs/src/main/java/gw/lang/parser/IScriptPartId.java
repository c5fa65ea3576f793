// Stand-in for the Gosu parser's id of a part of a script: the type the part runs in.
package gw.lang.parser;

import gw.lang.reflect.IType;

public interface IScriptPartId {
  /** The type the parsed part runs as (a Gosu class made from it), or null. */
  IType getRuntimeType();
}
