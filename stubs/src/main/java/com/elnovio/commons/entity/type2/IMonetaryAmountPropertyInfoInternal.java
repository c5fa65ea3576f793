// Stands in for the platform's internal view of a monetary amount property: the names of its
// amount and currency properties.
package com.elnovio.commons.entity.type2;

import gw.entity.IMonetaryAmountPropertyInfo;

public interface IMonetaryAmountPropertyInfoInternal extends IMonetaryAmountPropertyInfo, IEntityPropInfoInternal {
  String getAmountPropertyName();

  String getCurrencyPropertyName();
}
