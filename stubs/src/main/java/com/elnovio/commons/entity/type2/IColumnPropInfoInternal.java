// Stands in for the platform's internal view of a column property.
package com.elnovio.commons.entity.type2;

import gw.entity.IColumnPropertyInfo;

public interface IColumnPropInfoInternal extends IColumnPropertyInfo, IEntityPropInfoInternal {
  /** Whether the column keeps a value a language (a localization child element). */
  boolean hasLocalization();
}
