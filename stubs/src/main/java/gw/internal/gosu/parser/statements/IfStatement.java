// Stand-in for the Gosu parser's "if (condition) statement [else statement]".
package gw.internal.gosu.parser.statements;

import gw.internal.gosu.parser.Expression;
import gw.internal.gosu.parser.ParsedElement;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.statements.IIfStatement;

import java.util.Arrays;

public class IfStatement extends Statement implements IIfStatement {
  private final Expression _condition;
  private final ParsedElement _statement;

  public IfStatement(Expression condition, ParsedElement statement, ParsedElement elseStatement) {
    super("if", Arrays.asList(condition, statement));
    _condition = condition;
    _statement = statement;
    // Else is only a child here; Gosu's IfStatement also returns it from getElseStatement.
    adopt(elseStatement);
  }

  @Override
  public IExpression getExpression() {
    return _condition;
  }

  @Override
  public IParsedElement getStatement() {
    return _statement;
  }
}
