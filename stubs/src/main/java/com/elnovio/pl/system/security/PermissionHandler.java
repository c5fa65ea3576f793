// Stand-in for the platform's handler of an application permission key: what the permission is and
// which system permissions grant it.
package com.elnovio.pl.system.security;

import typekey.SystemPermissionType;

public interface PermissionHandler {
  SystemPermissionType[] getRelatedPermissions();

  /** Whether the permission depends on the object it is checked on. */
  boolean isObjectBased();

  String getDescription();
}
