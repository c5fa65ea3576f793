// Stand-in for the platform's mark of a type that stands for a type of an external system; the type
// system here holds none.
package com.elnovio.pl.system.entity.external;

import gw.lang.reflect.IType;

public interface IExternalType extends IType {
}
