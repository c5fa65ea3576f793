// Stand-in for the Gosu parser's call of a method: on a value, on a type (static), or of the
// enclosing class (no root). Its arguments are converted to the parameters' types.
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.reflect.IMethodInfo;

import java.util.List;

public class MethodCallExpression extends Expression {
  private final IMethodInfo _method;

  public MethodCallExpression(Expression root, IMethodInfo method, List<Expression> args) {
    super(method.getReturnType());
    _method = method;
    adopt(root);
    args.forEach(this::adopt);
  }

  public IMethodInfo getMethodInfo() {
    return _method;
  }
}
