// Stands in for the platform's read side of an XML node: its element name and attributes.
package gw.xml;

public interface IReadOnlyXMLNode {
  String getElementName();

  String getAttributeValue(String name);
}
