// Stands in for the platform's data type of a staging column of a typekey: the key of the row it
// refers to (see StagingDataType).
package com.elnovio.pl.system.database.datamodel;

class TypeKeyDataType extends StagingDataType {
  TypeKeyDataType() {
    super("typekey");
  }
}
