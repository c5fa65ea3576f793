// Stands in for the platform's metadata of a database column: the column of an entity property.
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;

import gw.entity.IEntityPropertyInfo;

public class DBColumnMetadata {
  private final IEntityPropInfoInternal _property;

  private DBColumnMetadata(IEntityPropInfoInternal property) {
    _property = property;
  }

  /** The column of a property that is kept in one. */
  public static DBColumnMetadata getColumn(IEntityPropertyInfo property) {
    IEntityPropInfoInternal internal = (IEntityPropInfoInternal) property;
    if (!internal.isColumnInDb()) {
      throw new IllegalArgumentException(property.getName() + " of " + property.getOwnersType().getName() + " has no column");
    }
    return new DBColumnMetadata(internal);
  }

  public String getColumnName() {
    return _property.getFieldNode().getColumnName();
  }
}
