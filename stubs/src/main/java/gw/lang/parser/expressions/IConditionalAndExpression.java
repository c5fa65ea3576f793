// Stand-in for the Gosu parser's "a and b" ("a && b").
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;

public interface IConditionalAndExpression extends IExpression {
  IExpression getLHS();

  IExpression getRHS();
}
