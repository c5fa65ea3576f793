/*
 * Links one role to one permission: addChild stores a permission child as the permission and
 * treats any other child as the role.
 */
package com.elnovio.tools.dictionary.security.roleparsing;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

public class RolePrivilege extends AbstractNode implements ParentNode {
  private RolePrivilegeRole _role;
  private RolePrivilegePermission _permission;
  private String _publicID;

  /**
   * A child that is neither a RolePrivilegePermission nor a RolePrivilegeRole fails the cast with
   * ClassCastException.
   */
  public void addChild(Object obj) {
    if(obj instanceof RolePrivilegePermission) {
      _permission = (RolePrivilegePermission) obj;
    } else {
      _role = (RolePrivilegeRole) obj;
    }
  }

  public RolePrivilegeRole getRole() {
    return _role;
  }

  public RolePrivilegePermission getPermission() {
    return _permission;
  }

  public void setPublicID(String publicID) {
    _publicID = publicID;
  }
}
