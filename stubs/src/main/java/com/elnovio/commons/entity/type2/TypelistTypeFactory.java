// Stands in for the platform's factory of typelist types.
package com.elnovio.commons.entity.type2;

import gw.entity.ITypeList;
import gw.lang.reflect.TypeSystem;

public class TypelistTypeFactory {
  /** The typekey names and descriptions of the application in use. */
  public static TypeKeyLocalizationCache getTypeKeyLocalizationCache() {
    return TypeKeyLocalizationCache.get();
  }

  /** The type of the typelist of that name, or null. */
  public ITypeList<?> getTypeListIntrinsicType(String name) {
    return (ITypeList<?>) TypeSystem.getByFullNameIfValid(TypelistTypeLoader.TYPEKEY_PREFIX + name);
  }
}
