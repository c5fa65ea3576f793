/*
 * A role reference inside a role-privilege row. It holds only the role's public ID, which is null
 * until set.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

public class RolePrivilegeRole extends AbstractNode {

  private String _publicID;

  public String getPublicID() {
    return _publicID;
  }

  public void setPublicID(String publicID) {
      this._publicID = publicID;
  }
}
