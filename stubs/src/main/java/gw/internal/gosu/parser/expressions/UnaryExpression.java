// Stand-in for the Gosu parser's "-a", "!a" and "not a".
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.reflect.IType;

public class UnaryExpression extends Expression {
  private final String _operator;

  public UnaryExpression(String operator, Expression operand, IType type) {
    super(type);
    _operator = operator;
    adopt(operand);
  }

  public String getOperator() {
    return _operator;
  }
}
