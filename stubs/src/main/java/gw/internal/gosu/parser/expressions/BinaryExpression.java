// Stand-in for the Gosu parser's expression of two operands: comparisons, "or", and the kinds below
// (ArithmeticExpression, ConditionalAndExpression).
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.IExpression;
import gw.lang.reflect.IType;

public class BinaryExpression extends Expression {
  private final Expression _lhs;
  private final Expression _rhs;

  public BinaryExpression(Expression lhs, Expression rhs, IType type) {
    super(type);
    _lhs = lhs;
    _rhs = rhs;
    adopt(lhs);
    adopt(rhs);
  }

  public IExpression getLHS() {
    return _lhs;
  }

  public IExpression getRHS() {
    return _rhs;
  }
}
