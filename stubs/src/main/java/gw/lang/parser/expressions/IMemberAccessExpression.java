// Stand-in for the Gosu parser's access to a property: "root.Name" or "root?.Name".
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;

public interface IMemberAccessExpression extends IExpression {
  IExpression getRootExpression();
}
