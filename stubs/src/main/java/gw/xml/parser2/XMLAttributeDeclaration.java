// Stands in for the platform's declaration of an attribute of an XML node class: a public static
// field of the class names the attribute, its value type and whether it must be given. The schema
// generator (gw.xml.parser2.xsd.XSDGenerator) reads these declarations.
package gw.xml.parser2;

public class XMLAttributeDeclaration<T> {
  private final String _attributeName;
  private final Class<T> _type;
  private final boolean _required;

  public XMLAttributeDeclaration(String attributeName, Class<T> type, boolean required) {
    _attributeName = attributeName;
    _type = type;
    _required = required;
  }

  public String getAttributeName() {
    return _attributeName;
  }

  /** The type of the value: String, a boxed primitive or an enum. */
  public Class<T> getType() {
    return _type;
  }

  public boolean isRequired() {
    return _required;
  }
}
