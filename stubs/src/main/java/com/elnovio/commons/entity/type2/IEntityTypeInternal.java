// Stands in for the platform's internal view of an entity type: what its metadata says of it.
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

import gw.entity.IEntityType;

import java.util.List;

public interface IEntityTypeInternal extends IEntityType {
  /** The entity's metadata. */
  EntityNodeBase getEntityNode();

  /** Whether the entity has a table. */
  boolean isPersistent();

  boolean isExportable();

  boolean isLoadable();

  /** The types of the delegates the entity's files say it implements. */
  List<IEntityType> getDelegateTypes();
}
