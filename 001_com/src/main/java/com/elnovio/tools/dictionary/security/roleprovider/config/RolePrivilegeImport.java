/*
 * The root of the parsed role-privilege file. It maps role public IDs to system permission
 * typekeys, resolving each row as it is added.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import typekey.SystemPermissionType;

public class RolePrivilegeImport extends AbstractNode implements ParentNode {
  private Multimap<String, SystemPermissionType> _rolePrivileges = ArrayListMultimap.create();

  public void addChild(Object obj) {
    RolePrivilege rp = (RolePrivilege) obj;
    String permissionCode = rp.getPermission().getText();
    SystemPermissionType permission = SystemPermissionType.getTypeKey(permissionCode);
    if (permission == null) {
      // An unknown permission code stops the whole parse, and the parser rethrows the error
      // wrapped in a RuntimeException.
      throw new IllegalStateException("Unknown system permission: " + permissionCode);
    }
    // The multimap keeps every pair, including repeats, in the order added. One role can therefore
    // have many permissions, and the same permission can appear twice.
    _rolePrivileges.put(rp.getRole().getPublicID(), permission);
  }


  public Iterable<SystemPermissionType> getRolePrivilegesByPublicID(String publicID) {
    // An unknown public ID yields an empty collection, not null.
    return _rolePrivileges.get(publicID);
  }
}
