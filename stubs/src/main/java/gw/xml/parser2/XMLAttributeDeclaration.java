// Stands in for the platform's declaration of an attribute of an XML node class: a public static
// field of the class names the attribute, its value type, whether it must be given and its
// default. The schema generator (gw.xml.parser2.xsd.XSDGenerator) reads these declarations.
package gw.xml.parser2;

public class XMLAttributeDeclaration<T> {
  private final String _attributeName;
  private final Class<T> _type;
  private final boolean _required;
  private final T _defaultValue;

  public XMLAttributeDeclaration(String attributeName, Class<T> type, boolean required) {
    this(attributeName, type, required, null);
  }

  public XMLAttributeDeclaration(String attributeName, Class<T> type, boolean required, T defaultValue) {
    _attributeName = attributeName;
    _type = type;
    _required = required;
    _defaultValue = defaultValue;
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

  /** The value of an element that does not give the attribute, or null. */
  public T getDefaultValue() {
    return _defaultValue;
  }
}
