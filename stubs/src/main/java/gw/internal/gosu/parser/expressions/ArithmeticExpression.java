// Stand-in for the Gosu parser's "a * b", "a / b" and "a % b" (AdditiveExpression: "+", "-").
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.expressions.IArithmeticExpression;
import gw.lang.reflect.IType;

public class ArithmeticExpression extends BinaryExpression implements IArithmeticExpression {
  public ArithmeticExpression(Expression lhs, Expression rhs, IType type) {
    super(lhs, rhs, type);
  }
}
