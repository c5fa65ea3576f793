/*
 * One parsed role. Its public ID comes through setPublicID, and its name and description come from
 * child text nodes. Child nodes of other types are not kept.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

public class RoleWrapper extends AbstractNode implements ParentNode {
  private String _name;
  private String _description;
  private String _publicId;

  public void addChild(Object obj) {
    // Only name and description children are stored. For each, a later child replaces an earlier
    // one, and a field stays null if its child is missing.
    if(obj instanceof RoleName) {
      this._name = ((RoleName) obj).getText();
    } else if(obj instanceof RoleDescription) {
        this._description = ((RoleDescription) obj).getText();
    }
  }

  public void setPublicID(String publicID) {
    this._publicId = publicID;
  }

  public String getName() {
    return _name;
  }

  public String getDescription() {
    return _description;
  }

  public String getPublicId() {
    return _publicId;
  }
}
