// Stands in for the platform's factory of table metadata: a table for each persistent root entity
// of the data model.
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.dependency.Startable;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

public class TableMetadataFactory implements Startable {
  private List<TableMetadata> _tables;

  /** Reads the tables of the data model. */
  public synchronized void start() {
    List<TableMetadata> tables = new ArrayList<>();
    for (IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      if (((IEntityTypeInternal) type).isPersistent() && type.getSupertype_Entity() == null) {
        tables.add(new TableMetadata((IEntityTypeInternal) type));
      }
    }
    _tables = tables;
  }

  public synchronized List<TableMetadata> getPersistentTables() {
    if (_tables == null) {
      start();
    }
    return _tables;
  }
}
