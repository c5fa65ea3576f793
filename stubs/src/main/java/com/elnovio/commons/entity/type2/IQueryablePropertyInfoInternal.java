// Stands in for the platform's internal view of an entity property: which kind of field it is.
package com.elnovio.commons.entity.type2;

import gw.entity.IQueryablePropertyInfo;

public interface IQueryablePropertyInfoInternal extends IQueryablePropertyInfo {
  boolean isColumn();

  boolean isLink();

  boolean isArray();

  boolean isTypekey();
}
