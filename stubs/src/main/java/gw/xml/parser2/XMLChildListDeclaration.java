// Stands in for the platform's declaration of a child element that an XML node may hold any number
// of times: a public static field of the node class names the element and its node class.
package gw.xml.parser2;

public class XMLChildListDeclaration<T extends PLXMLNode> {
  private final String _elementName;
  private final Class<T> _elementClass;

  public XMLChildListDeclaration(String elementName, Class<T> elementClass) {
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
