// Stands in for the platform's lookup of data types: the data type of a column property.
package gw.datatype;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;

import gw.lang.reflect.IPropertyInfo;

public final class DataTypes {
  private DataTypes() {
  }

  /** The data type of the column a property stands for, or null for any other property. */
  public static IDataType get(IPropertyInfo property) {
    if (property instanceof IEntityPropInfoInternal
        && ((IEntityPropInfoInternal) property).getFieldNode() instanceof IColumnNode) {
      return ((IColumnNode) ((IEntityPropInfoInternal) property).getFieldNode()).getDataType();
    }
    return null;
  }
}
