// Stand-in for the Gosu parser's expression in parentheses.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;

public interface IParenthesizedExpression extends IExpression {
  IExpression getExpression();
}
