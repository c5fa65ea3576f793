// Stands in for the platform's writer of the XSD of a JSON schema. Its target namespace is
// http://elnovio.com/json/<fully qualified name>; each definition (of the alias map, see
// SchemaDefinitionAliasMapsManager, else the schema's own) is a named type and a global element of
// that type. An object is a sequence of an element per property (minOccurs 0 unless "required"), an
// array property an element repeated for each item, an array item in an array an element "item";
// strings are xs:string (xs:dateTime, xs:date for those formats; an "enum" restricts them),
// integers xs:integer, numbers xs:decimal, booleans xs:boolean. Two things XSD lacks come from the
// platform's additions, which the XSD imports from beside it: an object whose properties are left
// open is of type JsonObject of the JSON additions, and a property whose name is no XML name gets
// one, its JSON name kept in the attribute name of the standard additions.
package com.elnovio.pl.json.schema;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import gw.xsd.w3c.xmlschema.Schema;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JsonSchemaXsdWriter {
  public static final String GW_NS = "http://elnovio.com/xsd/gw-schema-additions";
  public static final String GW_JSON_NS = "http://elnovio.com/xsd/gw-json-schema-additions";
  private static final String XS = XMLConstants.W3C_XML_SCHEMA_NS_URI;
  private static final String DEFINITIONS = "#/definitions/";

  private final JsonSchemaImpl _schema;
  private final Map<String, ObjectNode> _definitionAliasMap;
  private Document _document;
  private boolean _requiresGwStandardXSD;
  private boolean _requiresGwJsonXSD;

  /** Without an alias map, only a schema whose references are all its own can be written. */
  public JsonSchemaXsdWriter(JsonSchemaImpl schema, Map<String, ObjectNode> definitionAliasMap) {
    _schema = schema;
    _definitionAliasMap = definitionAliasMap;
  }

  public Schema writeSchemaXsd() {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      _document = factory.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
    Element root = _document.createElementNS(XS, "xs:schema");
    _document.appendChild(root);
    String namespace = "http://elnovio.com/json/" + _schema.getFullyQualifiedName();
    root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xs", XS);
    root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:tns", namespace);
    root.setAttribute("targetNamespace", namespace);
    root.setAttribute("elementFormDefault", "qualified");
    Map<String, ObjectNode> definitions = _definitionAliasMap;
    if (definitions == null) {
      definitions = new LinkedHashMap<>();
      for (Map.Entry<String, ObjectNode> definition : _schema.getDefinitions().entrySet()) {
        definitions.put(SchemaDefinitionAliasMapsManager.xmlName(definition.getKey()), definition.getValue());
      }
    }
    definitions.forEach((name, definition) -> {
      Element element = append(root, "element");
      element.setAttribute("name", name);
      element.setAttribute("type", "tns:" + name);
      Element type = type(definition);
      type.setAttribute("name", name);
      root.appendChild(type);
    });
    importAdditions(root, _requiresGwJsonXSD, "gwjson", GW_JSON_NS, PLConfigResourceKeys.GW_JSON_SCHEMA_ADDITIONS_XSD.getName());
    importAdditions(root, _requiresGwStandardXSD, "gw", GW_NS, PLConfigResourceKeys.GW_SCHEMA_ADDITIONS_XSD.getName());
    return new Schema(root);
  }

  /** Whether the XSD written needs the platform's standard additions beside it. */
  public boolean requiresGwStandardXSD() {
    return _requiresGwStandardXSD;
  }

  /** Whether the XSD written needs the platform's JSON additions beside it. */
  public boolean requiresGwJsonXSD() {
    return _requiresGwJsonXSD;
  }

  private void importAdditions(Element root, boolean required, String prefix, String namespace, String location) {
    if (required) {
      root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, namespace);
      Element xsImport = _document.createElementNS(XS, "xs:import");
      xsImport.setAttribute("namespace", namespace);
      xsImport.setAttribute("schemaLocation", location);
      root.insertBefore(xsImport, root.getFirstChild());
    }
  }

  /** The type of a value: a complex type for objects and arrays, a simple type else. */
  private Element type(JsonNode property) {
    String type = property.path("type").asText();
    if (type.equals("object") && !property.has("properties")) {
      _requiresGwJsonXSD = true;
      Element complexType = _document.createElementNS(XS, "xs:complexType");
      append(append(complexType, "complexContent"), "extension").setAttribute("base", "gwjson:JsonObject");
      return complexType;
    }
    if (type.equals("object")) {
      Element complexType = _document.createElementNS(XS, "xs:complexType");
      Element sequence = append(complexType, "sequence");
      Set<String> required = new HashSet<>();
      property.path("required").forEach(name -> required.add(name.asText()));
      for (Iterator<Map.Entry<String, JsonNode>> fields = property.get("properties").fields(); fields.hasNext(); ) {
        Map.Entry<String, JsonNode> field = fields.next();
        Element element = append(sequence, "element");
        String name = SchemaDefinitionAliasMapsManager.xmlName(field.getKey());
        element.setAttribute("name", name);
        if (!name.equals(field.getKey())) {
          _requiresGwStandardXSD = true;
          element.setAttributeNS(GW_NS, "gw:name", field.getKey());
        }
        if (!required.contains(field.getKey())) {
          element.setAttribute("minOccurs", "0");
        }
        if (field.getValue().path("type").asText().equals("array")) {
          element.setAttribute("maxOccurs", "unbounded");
          describe(element, field.getValue().get("items"));
        } else {
          describe(element, field.getValue());
        }
      }
      return complexType;
    }
    if (type.equals("array")) {
      Element complexType = _document.createElementNS(XS, "xs:complexType");
      Element item = append(append(complexType, "sequence"), "element");
      item.setAttribute("name", "item");
      item.setAttribute("minOccurs", "0");
      item.setAttribute("maxOccurs", "unbounded");
      describe(item, property.get("items"));
      return complexType;
    }
    Element simpleType = _document.createElementNS(XS, "xs:simpleType");
    Element restriction = append(simpleType, "restriction");
    restriction.setAttribute("base", simpleTypeName(property));
    property.path("enum").forEach(value -> append(restriction, "enumeration").setAttribute("value", value.asText()));
    return simpleType;
  }

  /** Gives the element the type of the value: by name where it has one, else its own. */
  private void describe(Element element, JsonNode property) {
    String type = property.path("type").asText();
    if (property.has("$ref")) {
      element.setAttribute("type", "tns:" + typeName(property.get("$ref").asText()));
    } else if (!type.equals("object") && !type.equals("array") && !property.has("enum")) {
      element.setAttribute("type", simpleTypeName(property));
    } else {
      element.appendChild(type(property));
    }
  }

  private String typeName(String ref) {
    if (!ref.startsWith(DEFINITIONS)) {
      throw new IllegalStateException(_schema.getFullyQualifiedName() + " references " + ref
          + " of another schema: its XSD needs an alias map");
    }
    String name = ref.substring(DEFINITIONS.length());
    return _definitionAliasMap != null ? name : SchemaDefinitionAliasMapsManager.xmlName(name);
  }

  private static String simpleTypeName(JsonNode property) {
    switch (property.path("type").asText()) {
      case "string":
        String format = property.path("format").asText();
        return format.equals("date-time") ? "xs:dateTime" : format.equals("date") ? "xs:date" : "xs:string";
      case "integer":
        return "xs:integer";
      case "number":
        return "xs:decimal";
      case "boolean":
        return "xs:boolean";
      default:
        throw new IllegalStateException("No XSD type for " + property);
    }
  }

  private Element append(Element parent, String localName) {
    return (Element) parent.appendChild(_document.createElementNS(XS, "xs:" + localName));
  }
}
