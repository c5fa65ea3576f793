// Stands in for the platform's handle on a column field that generated entity interfaces declare as
// constants (e.g. entity.KeyableBean.ID_DYNPROP): the column's name, and its property on a type.
package com.elnovio.commons.metadata.types;

import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;

import gw.lang.reflect.IType;

public class ColumnDynPropertyInfo {
  private final String _name;

  public ColumnDynPropertyInfo(String name) {
    _name = name;
  }

  public String getColumnName() {
    return _name;
  }

  /** The column's property on its entity, which has the column's name. */
  public String getPropertyName() {
    return _name;
  }

  /** The column's property on an entity type that has it. */
  public IColumnPropInfoInternal get(IType type) {
    return (IColumnPropInfoInternal) ((IEntityTypeInternal) type).getTypeInfo_Entity().getProperty(_name);
  }
}
