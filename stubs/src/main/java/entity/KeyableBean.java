// Stands in for the platform's generated interface of the KeyableBean entity: an entity whose rows
// are known by their ID column.
package entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;

public interface KeyableBean {
  ColumnDynPropertyInfo ID_DYNPROP = new ColumnDynPropertyInfo("ID");
}
