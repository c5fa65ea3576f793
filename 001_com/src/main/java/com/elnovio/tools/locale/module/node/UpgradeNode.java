/*
 * Represents the upgrade root element. fromInputStream parses with the shared node class list and
 * casts the root, and getOperationNode selects the upgrade_steps child.
 */
package com.elnovio.tools.locale.module.node;

import gw.xml.parser2.PLXMLParser;

import java.io.InputStream;

import javax.xml.namespace.QName;

public class UpgradeNode extends AbstractInstallationNode {

  public static final QName ELEMENT_NAME = new QName(MODULE_INSTALL_NAMESPACE, "upgrade");

  public static UpgradeNode fromInputStream(InputStream in, String name) {
    // The cast throws ClassCastException if the root element parses as another node type.
    return (UpgradeNode) PLXMLParser.parseInputStream(in, name, getNodeClasses());
  }

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  public AbstractInstallNode getOperationNode() {
    return getUpgradeNode();
  }
}
