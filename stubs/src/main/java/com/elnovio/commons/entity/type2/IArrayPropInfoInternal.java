// Stands in for the platform's internal view of an array property.
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ScriptabilityType;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;

public interface IArrayPropInfoInternal extends IArrayPropertyInfo, IEntityPropInfoInternal {
  /** The entity type of the array's elements. */
  IEntityType getComponentEntityType();

  /** Whether the array is made of edge foreign keys; arrays here are made of foreign keys. */
  boolean isEdgeFKArray();

  ScriptabilityType getSetterScriptability();
}
