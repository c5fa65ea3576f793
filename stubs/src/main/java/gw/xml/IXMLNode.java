// Stands in for the platform's XML node type: what every node class of the XML node layer is, read
// and changed by its attributes.
package gw.xml;

public interface IXMLNode extends IReadOnlyXMLNode {
  void setAttributeValue(String name, String value);
}
