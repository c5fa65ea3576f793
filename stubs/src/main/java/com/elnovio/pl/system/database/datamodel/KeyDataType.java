// Stands in for the platform's data type of a staging column of a foreign key: the key of the row it
// refers to (see StagingDataType).
package com.elnovio.pl.system.database.datamodel;

class KeyDataType extends StagingDataType {
  KeyDataType() {
    super("key");
  }
}
