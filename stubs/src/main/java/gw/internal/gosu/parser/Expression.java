// Stand-in for the Gosu parser's expression: a parsed element with the type the parser gave it.
package gw.internal.gosu.parser;

import gw.lang.parser.IExpression;
import gw.lang.reflect.IType;

public abstract class Expression extends ParsedElement implements IExpression {
  private final IType _type;

  protected Expression(IType type) {
    _type = type;
  }

  @Override
  public IType getType() {
    return _type;
  }
}
