// Stand-in for the Gosu parser's block ("\ x -> ..."); the parser stand-in reads no blocks.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;

public interface IBlockExpression extends IExpression {
}
