// Stand-in for the platform's look-up of a type's naming rule in its external API.
package com.elnovio.pl.system.entity.external;

import gw.lang.reflect.IType;

public interface ExternalClassResolver {
  ExternalClassName getExternalClassName(IType type);
}
