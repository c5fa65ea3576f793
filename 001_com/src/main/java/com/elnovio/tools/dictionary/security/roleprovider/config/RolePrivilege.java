/*
 * One role-privilege row, pairing a role reference with a permission text node.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

public class RolePrivilege extends AbstractNode implements ParentNode {
  private RolePrivilegeRole _role;
  private RolePrivilegePermission _permission;

  public void addChild(Object obj) {
    // A permission child is stored as the permission, and any other child is cast to
    // RolePrivilegeRole. If a kind appears twice, the later child replaces the earlier one.
    if(obj instanceof RolePrivilegePermission) {
      this._permission = (RolePrivilegePermission) obj;
    } else {
      this._role = (RolePrivilegeRole) obj;
    }
  }

  public RolePrivilegeRole getRole() {
    return _role;
  }

  public RolePrivilegePermission getPermission() {
    return _permission;
  }

  public void setPublicID(String publicID) {

  }
}
