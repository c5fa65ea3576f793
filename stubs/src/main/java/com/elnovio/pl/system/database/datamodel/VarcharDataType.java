// Stands in for the platform's data type of a staging column that stores its field's values as
// characters (see StagingDataType).
package com.elnovio.pl.system.database.datamodel;

import gw.datatype.IDataType;

class VarcharDataType extends StagingDataType {
  VarcharDataType(IDataType valueDataType) {
    super(valueDataType);
  }
}
