// Stand-in for the Gosu parser's "new Type(args)"; its arguments are converted to the parameters'
// types.
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.reflect.IType;

import java.util.List;

public class NewExpression extends Expression {
  public NewExpression(IType type, List<Expression> args) {
    super(type);
    args.forEach(this::adopt);
  }
}
