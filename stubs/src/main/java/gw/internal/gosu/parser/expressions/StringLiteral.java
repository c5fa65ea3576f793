// Stand-in for the Gosu parser's string literal.
package gw.internal.gosu.parser.expressions;

import gw.lang.parser.expressions.IStringLiteralExpression;
import gw.lang.reflect.TypeSystem;

public class StringLiteral extends Literal implements IStringLiteralExpression {
  private final String _value;

  public StringLiteral(String value) {
    super(TypeSystem.get(String.class), false);
    _value = value;
  }

  @Override
  public String getValue() {
    return _value;
  }
}
