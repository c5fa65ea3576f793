// Stands in for the platform's implementsInterface element of an entity: a Java interface (iface
// attribute) that the entity implements through a class of its own (impl attribute).
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class ImplementsInterfaceNode {
  private final String _iface;
  private final String _impl;

  public ImplementsInterfaceNode(Element element) {
    _iface = XmlElements.attr(element, "iface");
    _impl = XmlElements.attr(element, "impl");
  }

  public String getIface() {
    return _iface;
  }

  public String getImpl() {
    return _impl;
  }
}
