// Stands in for the platform's access to the internal view of its public metadata types: each
// method hands back the same object as its internal interface (see com.elnovio.commons.entity.type2).
package com.elnovio.pl.system.internal;

import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoInternal;
import com.elnovio.commons.entity.type2.ITypeListTypeInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;

public final class InternalMethods {
  private InternalMethods() {
  }

  public static com.elnovio.commons.entity.type2.TypeKeyImpl asTypeKeyInternal(gw.entity.TypeKey key) {
    return (com.elnovio.commons.entity.type2.TypeKeyImpl) key;
  }

  public static <T extends TypeKey> ITypeListTypeInternal<T> asITypeListTypeInternal(ITypeList<T> typeList) {
    return (ITypeListTypeInternal<T>) typeList;
  }

  public static IEntityTypeInternal asIEntityTypeInternal(IEntityType type) {
    return (IEntityTypeInternal) type;
  }

  public static IEntityPropInfoInternal asIEntityPropInfoInternal(IEntityPropertyInfo property) {
    return (IEntityPropInfoInternal) property;
  }

  public static IQueryablePropertyInfoInternal asIQueryablePropertyInfoInternal(IQueryablePropertyInfo property) {
    return (IQueryablePropertyInfoInternal) property;
  }

  public static IColumnPropInfoInternal asIColumnPropInfoInternal(IColumnPropertyInfo property) {
    return (IColumnPropInfoInternal) property;
  }

  public static ITypekeyPropInfoInternal asITypekeyPropInfoInternal(ITypekeyPropertyInfo property) {
    return (ITypekeyPropInfoInternal) property;
  }

  public static IMonetaryAmountPropertyInfoInternal asIMonetaryAmountPropertyInfoInternal(IMonetaryAmountPropertyInfo property) {
    return (IMonetaryAmountPropertyInfoInternal) property;
  }
}
