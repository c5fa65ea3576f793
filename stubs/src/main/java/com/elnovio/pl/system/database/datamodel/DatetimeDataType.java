// Stands in for the platform's data type of a staging column that stores its field's values as
// dates (see StagingDataType).
package com.elnovio.pl.system.database.datamodel;

import gw.datatype.IDataType;

class DatetimeDataType extends StagingDataType {
  DatetimeDataType(IDataType valueDataType) {
    super(valueDataType);
  }
}
