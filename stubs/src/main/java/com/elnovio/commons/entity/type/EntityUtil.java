// Stands in for the platform's helpers on entity and typelist types: their type names and an entity
// type's properties of fields.
package com.elnovio.commons.entity.type;

import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.TypelistTypeLoader;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

import java.util.ArrayList;
import java.util.List;

public final class EntityUtil {
  private EntityUtil() {
  }

  /** "entity.<name>" */
  public static String getEntityTypeName(String entityName) {
    return CarbonEntityTypeLoader.ENTITY_PREFIX + entityName;
  }

  /** "typekey.<name>" */
  public static String getTypelistTypeName(String typelistName) {
    return TypelistTypeLoader.TYPEKEY_PREFIX + typelistName;
  }

  /** The type's properties that stand for fields, inherited and delegated ones included. */
  public static List<IEntityPropertyInfo> getEntityProperties(IEntityType type) {
    List<IEntityPropertyInfo> properties = new ArrayList<>();
    for (IPropertyInfo property : type.getTypeInfo().getProperties()) {
      if (property instanceof IEntityPropertyInfo) {
        properties.add((IEntityPropertyInfo) property);
      }
    }
    return properties;
  }
}
