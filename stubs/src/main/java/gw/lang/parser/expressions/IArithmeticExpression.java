// Stand-in for the Gosu parser's arithmetic: "a * b", "a / b", "a % b" and the additive ones.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;

public interface IArithmeticExpression extends IExpression {
}
