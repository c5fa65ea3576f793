// Stand-in for the Gosu parser's access to a property of a value ("root.Name", "root?.Name") or a
// static property of a type ("Type.NAME").
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.reflect.IPropertyInfo;

public class MemberAccess extends Expression implements IMemberAccessExpression {
  private final Expression _root;
  private final IPropertyInfo _property;

  public MemberAccess(Expression root, IPropertyInfo property) {
    super(property.getFeatureType());
    _root = root;
    _property = property;
    adopt(root);
  }

  @Override
  public IExpression getRootExpression() {
    return _root;
  }

  public IPropertyInfo getPropertyInfo() {
    return _property;
  }
}
