// Stands in for the platform's XML node of the gw.xml layer: a PLXMLNode whose children are
// XMLNodes (the parser makes them with SimpleXMLNodeFactory).
package gw.xml;

import gw.xml.parser2.PLXMLNode;

import java.util.List;
import javax.xml.namespace.QName;

public class XMLNode extends PLXMLNode {
  public XMLNode(String elementName) {
    super(elementName);
  }

  public XMLNode(QName qname) {
    super(qname);
  }

  /** A node of a node class, named by its default name until the parser names it. */
  public XMLNode() {
  }

  @Override
  public XMLNode getChildElement(String elementName) {
    return (XMLNode) super.getChildElement(elementName);
  }

  @Override
  public XMLNode clone() {
    return (XMLNode) super.clone();
  }

  @Override
  public List<XMLNode> getChildren() {
    return super.getChildren();
  }

  @Override
  public List<XMLNode> getChildList(QName qname) {
    return super.getChildList(qname);
  }
}
