// Stands in for the platform's data type of a column: a data type definition (.dti file) with the
// parameters the column gives it.
package gw.datatype;

import gw.lang.reflect.IType;

public interface IDataType {
  /** The data type's name, its definition file's name. */
  String getName();

  /** The type of the column's values. */
  IType getValueType();

  IConstrainedDataType asConstrainedDataType();

  IPersistentDataType asPersistentDataType();
}
