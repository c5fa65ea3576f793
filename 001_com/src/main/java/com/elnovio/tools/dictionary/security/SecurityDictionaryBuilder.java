package com.elnovio.tools.dictionary.security;

import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;

import java.util.ArrayList;
import java.util.List;

import typekey.SystemPermissionType;

/**
 * Builds the parts of the security dictionary's model that the roles refer to.
 */
public class SecurityDictionaryBuilder {

  /**
   * One reference a system permission, in the given order.
   */
  public List<SystemPermissionRef> buildSystemPermissionRefs(Iterable<SystemPermissionType> permissions) {
    List<SystemPermissionRef> refs = new ArrayList<SystemPermissionRef>();
    for (SystemPermissionType permission : permissions) {
      refs.add(new SystemPermissionRef(permission.getCode()));
    }
    return refs;
  }
}
