// Stands in for the platform's factory of the data types of columns.
package com.elnovio.commons.metadata.datatype2;

import gw.datatype.IDataType;

import java.util.Map;

public interface IDataTypeFactory {
  /**
   * The data type of that name with a column's parameters; fails naming the column (usedBy) when
   * there is no such data type or a required parameter is missing.
   */
  IDataType getDataType(String name, Map<String, String> parameters, String usedBy);
}
