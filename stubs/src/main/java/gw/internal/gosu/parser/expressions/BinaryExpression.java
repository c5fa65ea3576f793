// Stand-in for the Gosu parser's expression of two operands: comparisons, "or", and the kinds below
// (ArithmeticExpression, ConditionalAndExpression).
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.IExpression;
import gw.lang.reflect.IType;

public class BinaryExpression extends Expression {
  private final Expression _lhs;
  private final String _operator;
  private final Expression _rhs;

  public BinaryExpression(Expression lhs, String operator, Expression rhs, IType type) {
    super(type);
    _lhs = lhs;
    _operator = operator;
    _rhs = rhs;
    adopt(lhs);
    adopt(rhs);
  }

  public IExpression getLHS() {
    return _lhs;
  }

  public String getOperator() {
    return _operator;
  }

  public IExpression getRHS() {
    return _rhs;
  }
}
