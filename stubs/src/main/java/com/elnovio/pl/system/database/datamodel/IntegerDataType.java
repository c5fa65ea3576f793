// Stands in for the platform's data type of a staging column that stores its field's values as
// whole numbers (see StagingDataType).
package com.elnovio.pl.system.database.datamodel;

import gw.datatype.IDataType;

class IntegerDataType extends StagingDataType {
  IntegerDataType(IDataType valueDataType) {
    super(valueDataType);
  }
}
