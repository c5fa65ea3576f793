// Stand-in for the Gosu parser's "a and b" ("a && b").
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.expressions.IConditionalAndExpression;
import gw.lang.reflect.IType;

public class ConditionalAndExpression extends BinaryExpression implements IConditionalAndExpression {
  public ConditionalAndExpression(Expression lhs, Expression rhs, IType type) {
    super(lhs, rhs, type);
  }
}
