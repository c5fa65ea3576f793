// Stands in for the platform's lookup entity that is filtered by currency: its Currency column.
package gw.pc.availability.entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;

public interface CurrencyFilteredLookup {
  ColumnDynPropertyInfo CURRENCY_DYNPROP = new ColumnDynPropertyInfo("Currency");
}
