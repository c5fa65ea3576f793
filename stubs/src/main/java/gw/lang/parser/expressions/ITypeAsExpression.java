// Stand-in for the Gosu parser's conversion of a value to a type: an explicit "x as T", or one the
// parser adds where a value meets another type (IImplicitTypeAsExpression). Its type is the target
// type.
package gw.lang.parser.expressions;

import gw.lang.parser.ICoercer;
import gw.lang.parser.IExpression;

public interface ITypeAsExpression extends IExpression {
  /** The converted expression. */
  IExpression getLHS();

  /** The coercer that converts it, or null for a plain cast up or down the type hierarchy. */
  ICoercer getCoercer();
}
