// Stand-in for the platform's application permission keys. The platform has them from the security
// handlers of its entities, which are not here: the stand-in knows none, so the security
// dictionary lists no application permission keys and a perm.<Type>.<permission> expression names
// none (system permissions, perm.System.<code>, are the typelist's).
package com.elnovio.pl.system.security;

import gw.lang.reflect.IType;

import java.util.Collections;
import java.util.Iterator;

public class ApplicationPermissionKeys {
  /** The permission keys, one PermissionKeys an object type. */
  public Iterator<PermissionKeys> iterateAllPermissionKeys() {
    return Collections.emptyIterator();
  }

  /** The key of the permission on the type, or null when there is none. */
  public PermissionKeys.PermissionKey getPermissionKey(IType type, String permission) {
    return null;
  }
}
