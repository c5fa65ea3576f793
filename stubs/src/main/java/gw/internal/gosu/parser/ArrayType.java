// Stand-in for the Gosu type system's array type of any type: named "<component>[]", with the one
// property length.
package gw.internal.gosu.parser;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Modifier;
import java.util.Collections;

public class ArrayType extends AbstractType {
  private final IType _componentType;

  ArrayType(IType componentType) {
    super(componentType.getName() + "[]", componentType.getTypeLoader());
    _componentType = componentType;
  }

  @Override
  public String getRelativeName() {
    return _componentType.getRelativeName() + "[]";
  }

  @Override
  public String getNamespace() {
    return _componentType.getNamespace();
  }

  @Override
  public boolean isArray() {
    return true;
  }

  @Override
  public IType getComponentType() {
    return _componentType;
  }

  @Override
  public IType getSupertype() {
    return TypeSystem.get(Object.class);
  }

  @Override
  public ITypeInfo getTypeInfo() {
    FeatureInfo.Property length = new FeatureInfo.Property(this, "length", Modifier.PUBLIC | Modifier.FINAL, null, TypeSystem.get(int.class));
    return new TypeInfo(Collections.emptyList(), Collections.emptyList(), Collections.singletonList(length), null, type -> false);
  }
}
