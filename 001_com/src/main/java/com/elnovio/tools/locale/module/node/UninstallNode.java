/*
 * Represents the uninstall root element. fromInputStream parses with the shared node class list
 * and casts the root, and getOperationNode selects the uninstall_steps child.
 */
package com.elnovio.tools.locale.module.node;

import gw.xml.parser2.PLXMLParser;

import java.io.InputStream;

import javax.xml.namespace.QName;

public class UninstallNode extends AbstractInstallationNode {

  public static final QName ELEMENT_NAME = new QName(MODULE_INSTALL_NAMESPACE, "uninstall");

  public static UninstallNode fromInputStream(InputStream in, String name) {
    // The cast throws ClassCastException if the root element parses as another node type.
    return (UninstallNode) PLXMLParser.parseInputStream(in, name, getNodeClasses());
  }

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  public AbstractInstallNode getOperationNode() {
    return getUninstallNode();
  }
}
