// Stands in for the platform's internal view of a typelist type: all its typekeys as loaded.
package com.elnovio.commons.entity.type2;

import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.util.List;

public interface ITypeListTypeInternal<T extends TypeKey> extends ITypeList<T> {
  /** The typekeys in their file's order, the retired ones only with includeRetired. */
  default List<T> getTypeKeysRaw(boolean includeRetired) {
    return getTypeKeys(includeRetired);
  }
}
