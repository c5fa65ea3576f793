/*
 * The root node of the parsed roles file. It collects Role child nodes in document order.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import java.util.ArrayList;
import java.util.List;

public class RoleImport extends AbstractNode implements ParentNode {
  private List<RoleWrapper> _roles = new ArrayList<RoleWrapper>();

  public void addChild(Object obj) {
    // Every child must be a RoleWrapper; any other child type throws ClassCastException. getRoles
    // returns this same list, not a copy.
    _roles.add((RoleWrapper) obj);
  }

  public List<RoleWrapper> getRoles() {
    return _roles;
  }
}
