/*
 * Root node of the roles document that keeps every child object added, in arrival order; getRoles
 * returns that same list, not a copy.
 */
package com.elnovio.tools.dictionary.security.roleparsing;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import java.util.ArrayList;
import java.util.List;

public class RoleImport extends AbstractNode implements ParentNode {
  private List _roles = new ArrayList();

  public void addChild(Object obj) {
    _roles.add(obj);
  }

  public List getRoles() {
    return _roles;
  }
}
