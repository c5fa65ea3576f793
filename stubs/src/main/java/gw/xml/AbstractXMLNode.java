// Stands in for the platform's base of the XML node classes that a ReflectiveXMLNodeFactory makes:
// a node of one element, named by its class.
package gw.xml;

import gw.xml.parser2.PLXMLNode;

public abstract class AbstractXMLNode extends PLXMLNode {
  protected AbstractXMLNode(String elementName) {
    super(elementName);
  }
}
