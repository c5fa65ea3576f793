// Stands in for the platform's interface of keyable entities: their rows are known by the ID column.
package com.elnovio.commons.entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;

public interface Keyable {
  ColumnDynPropertyInfo ID_DYNPROP = new ColumnDynPropertyInfo("ID");
}
