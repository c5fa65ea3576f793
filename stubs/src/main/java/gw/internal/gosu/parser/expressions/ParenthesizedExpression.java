// Stand-in for the Gosu parser's expression in parentheses.
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.IParenthesizedExpression;

public class ParenthesizedExpression extends Expression implements IParenthesizedExpression {
  private final Expression _expression;

  public ParenthesizedExpression(Expression expression) {
    super(expression.getType());
    _expression = expression;
    adopt(expression);
  }

  @Override
  public IExpression getExpression() {
    return _expression;
  }
}
