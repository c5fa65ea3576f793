// Stands in for the platform's internal view of a typekey property.
package com.elnovio.commons.entity.type2;

import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;

public interface ITypekeyPropInfoInternal extends ITypekeyPropertyInfo, IEntityPropInfoInternal {
  ITypeList<?> getTypeList();
}
