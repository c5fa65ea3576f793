// Stands in for the platform's schema generator of the XML node layer: writes an XML Schema that
// describes XML node classes by their public static declarations (XMLAttributeDeclaration,
// XMLChildElementDeclaration, XMLChildListDeclaration). Each node class becomes a complex type named
// after the class, holding its child elements in declaration order (a single child at most once, a
// list any number of times) and its attributes; each enum class becomes a simple type of its
// constants. A node class that no other class names as a child is a root: it becomes a global
// element, named by the class's static ELEMENT_NAME.
package gw.xml.parser2.xsd;

import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

public class XSDGenerator {
  private static final Map<Class<?>, String> SIMPLE_TYPES = Map.of(
      String.class, "string", Boolean.class, "boolean", boolean.class, "boolean", Integer.class, "int",
      int.class, "int", Long.class, "long", long.class, "long", BigDecimal.class, "decimal");

  private final List<Class<?>> _classes;
  private final String _targetNamespace;

  /** The classes to describe; a null or empty namespace gives a schema without one. */
  public XSDGenerator(List<Class<?>> classes, String targetNamespace) {
    _classes = new ArrayList<>(classes);
    _classes.sort(Comparator.comparing(Class::getName));
    _targetNamespace = targetNamespace == null || targetNamespace.isEmpty() ? null : targetNamespace;
  }

  /** Writes the schema as a UTF-8 document; the stream is left open. */
  public void writeXSD(OutputStream out) throws IOException {
    PLXMLNode schema = xs("schema");
    schema.setAttributeValue("xmlns:xs", XMLConstants.W3C_XML_SCHEMA_NS_URI);
    if (_targetNamespace != null) {
      schema.setAttributeValue("xmlns", _targetNamespace);
      schema.setAttributeValue("targetNamespace", _targetNamespace);
    }
    schema.setAttributeValue("elementFormDefault", "qualified");
    Set<Class<?>> children = new HashSet<>();
    List<PLXMLNode> types = new ArrayList<>();
    for (Class<?> cls : _classes) {
      types.add(cls.isEnum() ? enumType(cls) : complexType(cls, children));
    }
    for (Class<?> cls : _classes) {
      if (!cls.isEnum() && !children.contains(cls)) {
        PLXMLNode element = xs("element");
        element.setAttributeValue("name", elementName(cls));
        element.setAttributeValue("type", cls.getSimpleName());
        schema.addChild(element);
      }
    }
    types.forEach(schema::addChild);
    schema.writeTo(out, IXMLNodeFormat.DEFAULT);
  }

  private PLXMLNode complexType(Class<?> cls, Set<Class<?>> children) throws IOException {
    PLXMLNode type = xs("complexType");
    type.setAttributeValue("name", cls.getSimpleName());
    PLXMLNode sequence = xs("sequence");
    List<PLXMLNode> attributes = new ArrayList<>();
    for (Field field : cls.getFields()) {
      if (!Modifier.isStatic(field.getModifiers())) {
        continue;
      }
      Object declaration = read(field);
      if (declaration instanceof XMLChildElementDeclaration) {
        XMLChildElementDeclaration<?> child = (XMLChildElementDeclaration<?>) declaration;
        sequence.addChild(childElement(child.getElementName(), child.getElementClass(), "1"));
        children.add(child.getElementClass());
      } else if (declaration instanceof XMLChildListDeclaration) {
        XMLChildListDeclaration<?> child = (XMLChildListDeclaration<?>) declaration;
        sequence.addChild(childElement(child.getElementName(), child.getElementClass(), "unbounded"));
        children.add(child.getElementClass());
      } else if (declaration instanceof XMLAttributeDeclaration) {
        XMLAttributeDeclaration<?> attribute = (XMLAttributeDeclaration<?>) declaration;
        PLXMLNode node = xs("attribute");
        node.setAttributeValue("name", attribute.getAttributeName());
        node.setAttributeValue("type", attributeType(attribute.getType()));
        if (attribute.isRequired()) {
          node.setAttributeValue("use", "required");
        }
        attributes.add(node);
      }
    }
    if (!sequence.getChildren().isEmpty()) {
      type.addChild(sequence);
    }
    attributes.forEach(type::addChild);
    return type;
  }

  private static PLXMLNode childElement(String name, Class<?> elementClass, String maxOccurs) {
    PLXMLNode element = xs("element");
    element.setAttributeValue("name", name);
    element.setAttributeValue("type", elementClass.getSimpleName());
    element.setAttributeValue("minOccurs", "0");
    element.setAttributeValue("maxOccurs", maxOccurs);
    return element;
  }

  private String attributeType(Class<?> type) {
    if (type.isEnum()) {
      if (!_classes.contains(type)) {
        throw new IllegalArgumentException("Enum " + type.getName() + " is not among the classes to describe");
      }
      return type.getSimpleName();
    }
    return "xs:" + SIMPLE_TYPES.getOrDefault(type, "string");
  }

  private static PLXMLNode enumType(Class<?> cls) {
    PLXMLNode type = xs("simpleType");
    type.setAttributeValue("name", cls.getSimpleName());
    PLXMLNode restriction = xs("restriction");
    restriction.setAttributeValue("base", "xs:string");
    for (Object constant : cls.getEnumConstants()) {
      PLXMLNode value = xs("enumeration");
      value.setAttributeValue("value", constant.toString());
      restriction.addChild(value);
    }
    type.addChild(restriction);
    return type;
  }

  private static String elementName(Class<?> cls) throws IOException {
    try {
      return (String) cls.getField("ELEMENT_NAME").get(null);
    } catch (NoSuchFieldException | IllegalAccessException e) {
      throw new IOException("Root node class " + cls.getName() + " has no public static ELEMENT_NAME", e);
    }
  }

  private static Object read(Field field) {
    try {
      return field.get(null);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private static PLXMLNode xs(String name) {
    return new PLXMLNode(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, name, "xs"));
  }
}
