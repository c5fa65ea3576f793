// Stands in for the platform's internal view of an entity type: what its metadata says of it.
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

import gw.entity.IEntityType;

public interface IEntityTypeInternal extends IEntityType {
  /** The entity's metadata. */
  EntityNodeBase getEntityNode();

  /** Whether the entity has a table. */
  boolean isPersistent();

  boolean isExportable();

  boolean isLoadable();
}
