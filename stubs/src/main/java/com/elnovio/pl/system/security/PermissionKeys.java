// Stand-in for the platform's application permission keys of one object type (such as
// perm.Claim.view: the permission view on Claim). See ApplicationPermissionKeys for where they come
// from.
package com.elnovio.pl.system.security;

import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PermissionKeys {
  private final List<PermissionKey> _keys = new ArrayList<>();

  public Collection<PermissionKey> getAllKeys() {
    return Collections.unmodifiableList(_keys);
  }

  /** A permission on an object type. */
  public static class PermissionKey {
    private final IType _objectType;
    private final String _permission;

    public PermissionKey(IType objectType, String permission) {
      _objectType = objectType;
      _permission = permission;
    }

    public IType getObjectType() {
      return _objectType;
    }

    public String getPermission() {
      return _permission;
    }

    /** The type's relative name and the permission, e.g. Claim.view. */
    @Override
    public String toString() {
      return _objectType.getName().substring(_objectType.getName().lastIndexOf('.') + 1) + "." + _permission;
    }
  }
}
