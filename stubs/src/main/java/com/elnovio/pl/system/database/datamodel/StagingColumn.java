// Stands in for the platform's staging column of a value or a typecode: a column field's values in
// the field's data type, or the codes of a typelist (a typekey field's, or the Subtype column's).
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.ITypeList;

public class StagingColumn extends AbstractStagingColumn {
  private final ITypeList<?> _typeList;

  StagingColumn(String name, DBColumn sourceColumn) {
    super(name, sourceColumn);
    IEntityPropInfoInternal property = sourceColumn.getProperty();
    _typeList = property.isTypekey() ? property.asTypekey().getTypeList() : null;
  }

  StagingColumn(String name, ITypeList<?> typeList) {
    super(name, null);
    _typeList = typeList;
  }

  @Override
  public IDataType getDataType() {
    return _typeList != null ? new TypeKeyDataType() : StagingDataType.of(DataTypes.get(getSourceColumn().getProperty()));
  }

  @Override
  public ITypeList<?> getAssociatedTypeList() {
    return _typeList;
  }
}
