// Stands in for the platform's typelist type "typekey.<Name>", made from the typelist's metadata:
// a typekey a typecode, in their files' order. Its members are those of its typekeys (gw.entity.TypeKey).
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.internal.gosu.parser.AbstractType;
import gw.internal.gosu.parser.TypeInfo;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypeListType extends AbstractType implements ITypeList<TypeKeyImpl> {
  private final TypelistNode _typelist;
  private final List<TypeKeyImpl> _typeKeys = new ArrayList<>();

  TypeListType(TypelistNode typelist, ITypeLoader loader) {
    super(TypelistTypeLoader.TYPEKEY_PREFIX + typelist.getName(), loader);
    _typelist = typelist;
    for (TypecodeNode typecode : typelist.getTypecodes()) {
      _typeKeys.add(new TypeKeyImpl(typecode));
    }
  }

  /** The type of a typelist of the data model in use. */
  public static TypeListType of(TypelistNode typelist) {
    return (TypeListType) TypeSystem.getByFullName(TypelistTypeLoader.TYPEKEY_PREFIX + typelist.getName());
  }

  public TypelistNode getTypelistNode() {
    return _typelist;
  }

  public List<TypeKeyImpl> getTypeKeys(boolean includeRetired) {
    List<TypeKeyImpl> typeKeys = new ArrayList<>();
    for (TypeKeyImpl typeKey : _typeKeys) {
      if (includeRetired || !typeKey.isRetired()) {
        typeKeys.add(typeKey);
      }
    }
    return typeKeys;
  }

  @Override
  public ITypeInfo getTypeInfo() {
    ITypeInfo typeKey = TypeSystem.get(TypeKey.class).getTypeInfo();
    return new TypeInfo(typeKey.getMethods(), Collections.emptyList(), typeKey.getProperties(),
        _typelist.getDesc(), annotation -> false);
  }
}
