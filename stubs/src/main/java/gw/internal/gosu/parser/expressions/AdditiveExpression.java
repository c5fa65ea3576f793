// Stand-in for the Gosu parser's "a + b" (sum or string concatenation) and "a - b".
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.expressions.IAdditiveExpression;
import gw.lang.reflect.IType;

public class AdditiveExpression extends ArithmeticExpression implements IAdditiveExpression {
  public AdditiveExpression(Expression lhs, Expression rhs, IType type) {
    super(lhs, rhs, type);
  }
}
