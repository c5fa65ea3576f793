/*
 * Represents a value element whose text ArgumentNode reads and coerces to the argument's type. It
 * declares no attributes or children of its own.
 */
package com.elnovio.tools.locale.module.node;

import gw.xml.parser2.PLXMLNode;

import javax.xml.namespace.QName;

public class ValueNode extends PLXMLNode {

  public static final String MODULE_INSTALL_NAMESPACE = "http://elnovio.com/module/installation";
  public static final QName ELEMENT_NAME = new QName(MODULE_INSTALL_NAMESPACE, "value");

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }
}
