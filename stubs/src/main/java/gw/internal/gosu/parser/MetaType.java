// Stand-in for the Gosu type system's type of a type literal ("Type<T>"), the type of an expression
// that names a type (String in "String.valueOf(1)", the right side of "typeis"). Its members are the
// named type's.
package gw.internal.gosu.parser;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

public class MetaType extends AbstractType {
  private final IType _type;

  public MetaType(IType type) {
    super("Type<" + type.getName() + ">", type.getTypeLoader());
    _type = type;
  }

  /** The type the literal names. */
  public IType getType() {
    return _type;
  }

  @Override
  public ITypeInfo getTypeInfo() {
    return _type.getTypeInfo();
  }
}
