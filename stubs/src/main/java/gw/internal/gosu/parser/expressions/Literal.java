// Stand-in for the Gosu parser's literal: a number, boolean or null, or a string (StringLiteral).
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.expressions.ILiteralExpression;
import gw.lang.reflect.IType;

public class Literal extends Expression implements ILiteralExpression {
  private final boolean _null;

  public Literal(IType type, boolean isNull) {
    super(type);
    _null = isNull;
  }

  /** Whether this is "null", which any reference type takes. */
  public boolean isNullLiteral() {
    return _null;
  }
}
