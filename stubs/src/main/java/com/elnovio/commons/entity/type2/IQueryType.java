// Stands in for the platform's type of an entity query. The type system here holds none.
package com.elnovio.commons.entity.type2;

import gw.lang.reflect.IType;

public interface IQueryType extends IType {
}
