// Stands in for the platform's data type of a staging column that stores its field's values as
// bytes (see StagingDataType).
package com.elnovio.pl.system.database.datamodel;

import gw.datatype.IDataType;

class BlobDataType extends StagingDataType {
  BlobDataType(IDataType valueDataType) {
    super(valueDataType);
  }
}
