// Stand-in for the platform's generator of the PCF schema (pcf.xsd, which PCF files name as their
// xsi:noNamespaceSchemaLocation). It declares each element the stand-in's schema knows (see
// PCFNodeFactory) with the attributes its node class names (its String constants); the content of
// each element and any further attribute are left open (lax), as the schema knows only these
// elements.
package com.elnovio.pcf.schema;

import com.elnovio.pl.web.schema.current.PCFNodeFactory;

import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

public class PCFSchemaGenerator {
  private PCFSchemaGenerator() {
  }

  /** Writes the schema to the file; the application code is named in its documentation. */
  public static void generateSchema(String destFile, String appCode) throws IOException {
    PLXMLNode schema = xs("schema");
    schema.setAttributeValue("xmlns:xs", XMLConstants.W3C_XML_SCHEMA_NS_URI);
    schema.setAttributeValue("elementFormDefault", "qualified");
    PLXMLNode documentation = xs("documentation");
    documentation.setText("PCF schema of " + appCode);
    schema.addChild(child(xs("annotation"), documentation));
    for (Map.Entry<String, List<String>> element : getElements().entrySet()) {
      PLXMLNode any = xs("any");
      any.setAttributeValue("processContents", "lax");
      any.setAttributeValue("minOccurs", "0");
      any.setAttributeValue("maxOccurs", "unbounded");
      PLXMLNode type = child(xs("complexType"), child(xs("sequence"), any));
      type.setAttributeValue("mixed", "true");
      for (String attribute : element.getValue()) {
        PLXMLNode declaration = xs("attribute");
        declaration.setAttributeValue("name", attribute);
        declaration.setAttributeValue("type", "xs:string");
        type.addChild(declaration);
      }
      PLXMLNode anyAttribute = xs("anyAttribute");
      anyAttribute.setAttributeValue("processContents", "lax");
      type.addChild(anyAttribute);
      PLXMLNode declaration = child(xs("element"), type);
      declaration.setAttributeValue("name", element.getKey());
      schema.addChild(declaration);
    }
    schema.writeTo(new File(destFile), IXMLNodeFormat.DEFAULT);
  }

  /** The elements the schema knows, each with the attributes its node class names, sorted. */
  static Map<String, List<String>> getElements() {
    Map<String, List<String>> elements = new LinkedHashMap<>();
    for (PLXMLNode node : PCFNodeFactory.INSTANCE.createKnownNodes()) {
      TreeSet<String> attributes = new TreeSet<>();
      for (Field field : node.getClass().getFields()) {
        if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
          try {
            attributes.add((String) field.get(null));
          } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
      }
      elements.put(node.getElementName(), new ArrayList<>(attributes));
    }
    return elements;
  }

  private static PLXMLNode xs(String name) {
    return new PLXMLNode(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, name, "xs"));
  }

  private static PLXMLNode child(PLXMLNode parent, PLXMLNode child) {
    parent.addChild(child);
    return parent;
  }
}
