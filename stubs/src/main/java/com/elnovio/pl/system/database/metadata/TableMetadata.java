// Stands in for the platform's metadata of a database table: the table of a persistent root entity
// (its table attribute), which its subtypes share.
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;

import gw.entity.IEntityType;

public class TableMetadata {
  private final IEntityTypeInternal _rootType;

  TableMetadata(IEntityTypeInternal rootType) {
    _rootType = rootType;
  }

  /** The table of a persistent entity type. */
  public static TableMetadata getTableMetadata(IEntityType type) {
    IEntityTypeInternal internal = (IEntityTypeInternal) type;
    if (!internal.isPersistent()) {
      throw new IllegalArgumentException(type.getRelativeName() + " is not persistent and has no table");
    }
    return new TableMetadata((IEntityTypeInternal) type.getRootType());
  }

  /** The table name of a persistent entity type. */
  public static String getTableName(IEntityType type) {
    return getTableMetadata(type).getTableName();
  }

  public String getTableName() {
    return _rootType.getEntityNode().getTableName();
  }

  /** The name of the root entity kept in the table. */
  public String getEntityName() {
    return _rootType.getRelativeName();
  }

  public IEntityType getEntityType() {
    return _rootType;
  }
}
