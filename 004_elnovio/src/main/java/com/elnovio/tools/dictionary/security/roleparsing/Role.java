/*
 * Holds one role read from the roles file: its public ID, its name and description children, and a
 * list of permission codes filled by setPrivileges. hasPermission checks a permission type's code
 * against that list, and printRoleInfo writes an HTML page listing the permissions in
 * case-insensitive order.
 */
package com.elnovio.tools.dictionary.security.roleparsing;

import com.elnovio.commons.xml.parser.ParentNode;
import typekey.SystemPermissionType;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.tools.dictionary.common.writer.AbstractColumnWriter;
import com.elnovio.tools.dictionary.common.writer.AbstractElementWriter;
import com.elnovio.tools.dictionary.security.PermissionUsageMapping;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Role extends AbstractNode implements ParentNode {
  private String _publicID;
  private RoleName _name;
  private RoleDescription _description;
  private List<String> _permissions;

  /**
   * Only name and description children are kept; any other child type is ignored, and a later
   * child of the same type replaces the earlier one.
   */
  public void addChild(Object obj) {
    if (obj instanceof RoleName) {
      _name = (RoleName) obj;
    } else if (obj instanceof RoleDescription) {
      _description = (RoleDescription) obj;
    }
  }

  public String getPublicID() {
    return _publicID;
  }

  public String getName() {
    return _name.getName();
  }

  public void setPublicID(String publicID) {
    _publicID = publicID;
  }

  /**
   * Replaces any earlier list with the permission text of each privilege; it must run before
   * hasPermission or printRoleInfo, which both read the list.
   */
  public void setPrivileges(List<RolePrivilege> privileges) {
    _permissions = new ArrayList<String>();
    for(RolePrivilege rp : privileges) {
      _permissions.add(rp.getPermission().getPermission());
    }
  }

  public boolean hasPermission(SystemPermissionType permission) {
    return _permissions.contains(permission.getCode());
  }

  public String getDescription() {
    return _description.getDescription();
  }

  public void printRoleInfo(PrintWriter pw) {
    AbstractElementWriter.writeHeader(getName(), pw, "securitydictionary.css");
    AbstractElementWriter.writeTitleBox(getName(), _description.getDescription(), pw);
    AbstractElementWriter.writeSubsectionBox("Permissions", pw);
    // Sorts the stored list in place, e.g. editUser, abc, AbView becomes abc, AbView, editUser.
    Collections.sort(_permissions, String.CASE_INSENSITIVE_ORDER);
    //now print each permission
    for (String permissionStr : _permissions) {
      SystemPermissionType permission = SystemPermissionType.getTypeKey(permissionStr);
      AbstractColumnWriter.writeBasicColumn(
          pw,
          permission.getUnlocalizedName(),
          PermissionUsageMapping.getLinkToSystemPermission(permission),
          "",
          new String[0],
          false,
          false,
          permission.getDescription(),
          null); //no imagemap
    }
    // The writer is closed after the closing tags, so a caller cannot write more to it.
    pw.println("</body></html>");
    pw.flush();
    pw.close();
  }

}
