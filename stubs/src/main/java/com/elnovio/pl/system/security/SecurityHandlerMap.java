// Stand-in for the platform's security handlers by object type; like the application permission
// keys (see ApplicationPermissionKeys) they are not here, so the map holds none.
package com.elnovio.pl.system.security;

import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;

import gw.lang.reflect.IType;

public class SecurityHandlerMap {
  /** The type's handler; a type without one throws IllegalArgumentException. */
  public AbstractSecurityHandler getSecurityHandler(IType type) {
    throw new IllegalArgumentException("No security handler for " + type.getName());
  }
}
