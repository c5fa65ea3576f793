// Stand-in for the Gosu parser's literal: a number, string, boolean or null.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;

public interface ILiteralExpression extends IExpression {
}
