// Stand-in for the Gosu parser's "-a", "!a" and "not a".
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.reflect.IType;

public class UnaryExpression extends Expression {
  public UnaryExpression(Expression operand, IType type) {
    super(type);
    adopt(operand);
  }
}
