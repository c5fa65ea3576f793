// Stands in for the platform's declaration of a child element that an XML node holds at most once:
// a public static field of the node class names the element and the node class it is read into.
package gw.xml.parser2;

public class XMLChildElementDeclaration<T extends PLXMLNode> {
  private final String _elementName;
  private final Class<T> _elementClass;

  public XMLChildElementDeclaration(String elementName, Class<T> elementClass) {
    _elementName = elementName;
    _elementClass = elementClass;
  }

  public String getElementName() {
    return _elementName;
  }

  public Class<T> getElementClass() {
    return _elementClass;
  }
}
