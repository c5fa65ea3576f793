// Stands in for the platform's plain node factory: every element becomes an XMLNode.
package gw.xml;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class SimpleXMLNodeFactory implements XMLNodeFactory<XMLNode> {
  public XMLNode createNode(QName qname, XMLNode parent, Attributes attributes) {
    return new XMLNode(qname);
  }
}
