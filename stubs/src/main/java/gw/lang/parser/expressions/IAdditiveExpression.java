// Stand-in for the Gosu parser's "a + b" and "a - b".
package gw.lang.parser.expressions;

public interface IAdditiveExpression extends IArithmeticExpression {
}
