// Stand-in for the Gosu parser's query expression; the parser stand-in reads no queries.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;

public interface IQueryExpression extends IExpression {
}
