// Stand-in for the Gosu parser's expression: a parsed element with the type it evaluates to.
package gw.lang.parser;

import gw.lang.reflect.IType;

public interface IExpression extends IParsedElement {
  IType getType();
}
