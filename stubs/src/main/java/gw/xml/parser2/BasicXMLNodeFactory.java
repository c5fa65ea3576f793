// Stands in for the platform's basic node factory: every element becomes a PLXMLNode.
package gw.xml.parser2;

import gw.xml.XMLNodeFactory;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class BasicXMLNodeFactory implements XMLNodeFactory<PLXMLNode> {
  public static final BasicXMLNodeFactory INSTANCE = new BasicXMLNodeFactory();

  public PLXMLNode createNode(QName qname, PLXMLNode parent, Attributes attributes) {
    return new PLXMLNode(qname);
  }
}
