// Stand-in for the Gosu parser's string literal.
package gw.lang.parser.expressions;

public interface IStringLiteralExpression extends ILiteralExpression {
  /** The string's value, escapes resolved. */
  String getValue();
}
