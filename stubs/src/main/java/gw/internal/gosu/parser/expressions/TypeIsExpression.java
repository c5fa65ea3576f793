// Stand-in for the Gosu parser's "x typeis Type".
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.reflect.IType;

public class TypeIsExpression extends Expression {
  private final TypeLiteral _rhs;

  public TypeIsExpression(Expression lhs, TypeLiteral rhs, IType booleanType) {
    super(booleanType);
    _rhs = rhs;
    adopt(lhs);
    adopt(rhs);
  }

  public TypeLiteral getRHS() {
    return _rhs;
  }
}
