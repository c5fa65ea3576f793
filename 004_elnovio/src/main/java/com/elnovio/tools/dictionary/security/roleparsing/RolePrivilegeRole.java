/*
 * Node whose own state is the public ID of the role a privilege refers to, used as the grouping
 * key in RolePrivilegeImport.
 */
package com.elnovio.tools.dictionary.security.roleparsing;

import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

public class RolePrivilegeRole extends AbstractNode {
  private String _publicID;

  public String getPublicID() {
    return _publicID;
  }

  public void setPublicID(String publicID) {
    _publicID = publicID;
  }
}
