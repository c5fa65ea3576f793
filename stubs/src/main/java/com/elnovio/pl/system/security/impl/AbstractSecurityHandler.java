// Stand-in for the platform's security handler of an object type, holding the handlers of the
// type's permission keys.
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.security.PermissionHandler;
import com.elnovio.pl.system.security.PermissionKeys;

public abstract class AbstractSecurityHandler {
  /** The key's handler; a key the type does not have throws IllegalArgumentException. */
  public abstract PermissionHandler getPermissionHandler(PermissionKeys.PermissionKey key);
}
