// Stands in for the platform's column of a staging table: named as the column of the table it is
// loaded into (its source column), with that column's default and nullability; a column with no
// source column (the Subtype column) takes no null values.
package com.elnovio.pl.system.database.datamodel;

import gw.datatype.IDataType;
import gw.entity.ITypeList;

public abstract class AbstractStagingColumn {
  private final String _name;
  private final DBColumn _sourceColumn;

  protected AbstractStagingColumn(String name, DBColumn sourceColumn) {
    _name = name;
    _sourceColumn = sourceColumn;
  }

  public String getName() {
    return _name;
  }

  /** The column of the table that the values are loaded into, or null. */
  public DBColumn getSourceColumn() {
    return _sourceColumn;
  }

  public abstract IDataType getDataType();

  /** The typelist of the codes the column holds, or null. */
  public ITypeList<?> getAssociatedTypeList() {
    return null;
  }

  /** Whether the column is in the database: its field is loadable. */
  public boolean isPhysicalColumn() {
    return _sourceColumn == null || _sourceColumn.getProperty().isImportable();
  }

  public Object getDefaultValue() {
    return _sourceColumn == null ? null : _sourceColumn.getProperty().getDefaultValue();
  }

  public boolean areNullValuesAllowed() {
    return _sourceColumn != null && _sourceColumn.getProperty().allowNullValue();
  }
}
