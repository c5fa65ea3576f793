// Stands in for the platform's column of a database table: the column of an entity field, seen
// from the entity of the table (its root or a subtype) that has the field.
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;

import gw.entity.IEntityType;

public class DBColumn {
  private final IEntityType _entityType;
  private final IEntityPropInfoInternal _property;

  public DBColumn(IEntityType entityType, IEntityPropInfoInternal property) {
    _entityType = entityType;
    _property = property;
  }

  public IEntityPropInfoInternal getProperty() {
    return _property;
  }

  /** Whether the field comes from the customer's configuration. */
  public boolean isExtension() {
    return _property.isExtension();
  }

  /** Whether the column belongs to a subtype of the table's root entity. */
  public boolean isOnSubtype() {
    return _entityType.getSupertype_Entity() != null;
  }
}
