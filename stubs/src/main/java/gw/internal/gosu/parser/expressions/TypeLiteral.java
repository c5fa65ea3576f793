// Stand-in for the Gosu parser's expression that names a type; its type is the type's meta type.
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.internal.gosu.parser.MetaType;
import gw.lang.reflect.IType;

public class TypeLiteral extends Expression {
  public TypeLiteral(IType type) {
    super(new MetaType(type));
  }

  @Override
  public MetaType getType() {
    return (MetaType) super.getType();
  }
}
