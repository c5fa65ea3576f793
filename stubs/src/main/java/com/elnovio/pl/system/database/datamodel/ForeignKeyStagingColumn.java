// Stands in for the platform's staging column of a foreign key: it holds keys of the entity the
// foreign key refers to.
package com.elnovio.pl.system.database.datamodel;

import gw.datatype.IDataType;
import gw.entity.IEntityType;

public class ForeignKeyStagingColumn extends AbstractStagingColumn {
  ForeignKeyStagingColumn(String name, DBColumn sourceColumn) {
    super(name, sourceColumn);
  }

  @Override
  public IDataType getDataType() {
    return new KeyDataType();
  }

  /** The entity type the foreign key refers to. */
  public IEntityType getForeignEntityClassData() {
    return (IEntityType) getSourceColumn().getProperty().getFeatureType();
  }
}
