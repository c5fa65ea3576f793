// Stands in for the platform's naming of database objects: a typelist is kept in the table
// tl_<typelist name in lower case>.
package com.elnovio.pl.system.database.schema;

import gw.entity.ITypeList;

public class SchemaConstants {
  private static final SchemaConstants CONSTANTS = new SchemaConstants();

  public static SchemaConstants getConstants() {
    return CONSTANTS;
  }

  public String getTypeListTableName(ITypeList<?> typeList) {
    return "tl_" + typeList.getRelativeName().toLowerCase();
  }
}
