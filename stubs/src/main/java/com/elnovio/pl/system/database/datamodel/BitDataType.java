// Stands in for the platform's data type of a staging column that stores its field's values as
// booleans (see StagingDataType).
package com.elnovio.pl.system.database.datamodel;

import gw.datatype.IDataType;

class BitDataType extends StagingDataType {
  BitDataType(IDataType valueDataType) {
    super(valueDataType);
  }
}
