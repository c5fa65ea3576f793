/*
 * Root of the role privileges document that groups each added RolePrivilege under its role's
 * public ID, so privileges can be fetched per role.
 */
package com.elnovio.tools.dictionary.security.roleparsing;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RolePrivilegeImport extends AbstractNode implements ParentNode {
  private String _xmlnsxsi;
  private Map _rolePrivileges = new HashMap();

  /**
   * The role child must already be set on each privilege; e.g. adding privileges for r1, r1 and r2
   * yields a two-item list under r1 and a one-item list under r2.
   */
  public void addChild(Object obj) {
    RolePrivilege rp = (RolePrivilege) obj;
    List list = (List) _rolePrivileges.get(rp.getRole().getPublicID());
    if(list == null) {
      list = new ArrayList();
      _rolePrivileges.put(rp.getRole().getPublicID(), list);
    }
    list.add(rp);
  }

  /**
   * An unknown ID prints a notice and returns the shared immutable empty list, never null.
   */
  public List getRolePrivilegesByPublicID(String publicID) {
    List list = (List) _rolePrivileges.get(publicID);
    if(list == null) {
      System.out.println("No privileges defined for role " + publicID);
      return Collections.EMPTY_LIST;
    }
    return list;
  }

  public void setXmlnsxsi(String xmlnsxsi) {
    _xmlnsxsi = xmlnsxsi;
  }
}
