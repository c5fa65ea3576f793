// Stand-in for the Gosu parser's conversion that the source does not write: the parser puts it where
// a value meets another type (a typed var's initializer, an assignment, an argument, a returned
// value, a condition). It stands at its value's place, with its value as its one child.
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.ICoercer;
import gw.lang.parser.IParseTree;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.reflect.IType;

public class ImplicitTypeAsExpression extends TypeAsExpression implements IImplicitTypeAsExpression {
  public ImplicitTypeAsExpression(Expression lhs, IType type, ICoercer coercer) {
    super(lhs, type, coercer);
    IParseTree location = lhs.getLocation();
    setLocation(location.getOffset(), location.getExtent(), location.getLineNum(), location.getColumn());
  }
}
