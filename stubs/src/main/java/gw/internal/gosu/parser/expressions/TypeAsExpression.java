// Stand-in for the Gosu parser's "x as Type", with the coercer that converts x (null for a cast up
// the type hierarchy).
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.ICoercer;
import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.IType;

public class TypeAsExpression extends Expression implements ITypeAsExpression {
  private final Expression _lhs;
  private final ICoercer _coercer;

  public TypeAsExpression(Expression lhs, IType type, ICoercer coercer) {
    super(type);
    _lhs = lhs;
    _coercer = coercer;
    adopt(lhs);
  }

  @Override
  public IExpression getLHS() {
    return _lhs;
  }

  @Override
  public ICoercer getCoercer() {
    return _coercer;
  }
}
