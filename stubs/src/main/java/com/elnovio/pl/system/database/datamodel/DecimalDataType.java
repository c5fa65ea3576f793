// Stands in for the platform's data type of a staging column that stores its field's values as
// decimals (see StagingDataType).
package com.elnovio.pl.system.database.datamodel;

import gw.datatype.IDataType;

class DecimalDataType extends StagingDataType {
  DecimalDataType(IDataType valueDataType) {
    super(valueDataType);
  }
}
