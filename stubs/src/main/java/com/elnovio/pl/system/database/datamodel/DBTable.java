// Stands in for the platform's database table of the data model: the table of a persistent root
// entity (see TableMetadata). A table whose root entity is loadable (its loadable attribute) has a
// staging table that data is loaded into before it is copied into the table.
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.metadata.TableMetadata;

public class DBTable {
  private final TableMetadata _metadata;

  public DBTable(TableMetadata metadata) {
    _metadata = metadata;
  }

  public String getName() {
    return _metadata.getTableName();
  }

  public TableMetadata getTableMetadata() {
    return _metadata;
  }

  /** The table's staging table, or null when its root entity is not loadable. */
  public DBStagingTable getStagingTable() {
    IEntityTypeInternal root = (IEntityTypeInternal) _metadata.getEntityType();
    return root.isLoadable() ? new DBStagingTable(this) : null;
  }
}
