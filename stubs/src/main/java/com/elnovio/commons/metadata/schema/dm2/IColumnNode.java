// Stands in for the platform's column field: a column element with its data type (type attribute,
// columnParam children).
package com.elnovio.commons.metadata.schema.dm2;

import gw.datatype.IDataType;

public interface IColumnNode extends IFieldNode {
  /** The data type's name, the type attribute. */
  String getType();

  String getDefault();

  IDataType getDataType();
}
