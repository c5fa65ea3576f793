// Stand-in for the Gosu parser's "if (condition) statement [else statement]".
package gw.lang.parser.statements;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;

public interface IIfStatement extends IParsedElement {
  /** The condition. */
  IExpression getExpression();

  /** The statement run when the condition holds. */
  IParsedElement getStatement();
}
