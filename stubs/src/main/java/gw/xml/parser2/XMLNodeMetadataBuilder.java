// Stands in for the platform's builder of XML node declarations: a node class builds the
// declarations of its attributes and child elements here, into static fields, and reads its values
// through them (PLXMLNode.getAttributeValue, getChildElement, getChildList); the parser checks an
// element's required attributes against them (PLXMLParser.parseInputStream with node classes).
package gw.xml.parser2;

public class XMLNodeMetadataBuilder {
  public <T> AttributeBuilder<T> attribute(String attributeName, Class<T> type) {
    return new AttributeBuilder<>(attributeName, type);
  }

  public <T extends PLXMLNode> ChildElementBuilder<T> childElement(String elementName, Class<T> elementClass) {
    return new ChildElementBuilder<>(elementName, elementClass);
  }

  public <T extends PLXMLNode> ChildListBuilder<T> childList(String elementName, Class<T> elementClass) {
    return new ChildListBuilder<>(elementName, elementClass);
  }

  public static class AttributeBuilder<T> {
    private final String _attributeName;
    private final Class<T> _type;
    private boolean _required;
    private T _defaultValue;

    AttributeBuilder(String attributeName, Class<T> type) {
      _attributeName = attributeName;
      _type = type;
    }

    /** An element must give the attribute. */
    public AttributeBuilder<T> required() {
      _required = true;
      return this;
    }

    /** The value of an element that does not give the attribute. */
    public AttributeBuilder<T> withDefault(T defaultValue) {
      _defaultValue = defaultValue;
      return this;
    }

    public XMLAttributeDeclaration<T> build() {
      return new XMLAttributeDeclaration<>(_attributeName, _type, _required, _defaultValue);
    }
  }

  public static class ChildElementBuilder<T extends PLXMLNode> {
    private final String _elementName;
    private final Class<T> _elementClass;

    ChildElementBuilder(String elementName, Class<T> elementClass) {
      _elementName = elementName;
      _elementClass = elementClass;
    }

    public XMLChildElementDeclaration<T> build() {
      return new XMLChildElementDeclaration<>(_elementName, _elementClass);
    }
  }

  public static class ChildListBuilder<T extends PLXMLNode> {
    private final String _elementName;
    private final Class<T> _elementClass;

    ChildListBuilder(String elementName, Class<T> elementClass) {
      _elementName = elementName;
      _elementClass = elementClass;
    }

    public XMLChildListDeclaration<T> build() {
      return new XMLChildListDeclaration<>(_elementName, _elementClass);
    }
  }
}
