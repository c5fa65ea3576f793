// Stands in for the platform's metadata XML reading: small helpers over the JDK's DOM that the
// entity, typelist and data type nodes use to read their elements.
package com.elnovio.commons.metadata.internal.loader2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XmlElements {
  private XmlElements() {
  }

  /** The root element of an XML file; a file that does not parse fails naming the file. */
  public static Element parse(File file) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().parse(file).getDocumentElement();
    } catch (Exception e) {
      throw new IllegalStateException("Could not read metadata file " + file + ": " + e.getMessage(), e);
    }
  }

  /** The element's name without namespace prefix. */
  public static String name(Element element) {
    return element.getLocalName() != null ? element.getLocalName() : element.getTagName();
  }

  /** The attribute's value, or null when the element has none. */
  public static String attr(Element element, String name) {
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  /** The attribute as a flag: "true" in any case is true, another value false, none the default. */
  public static boolean flag(Element element, String name, boolean defaultValue) {
    String value = attr(element, name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  /** The child elements, in their order. */
  public static List<Element> children(Element element) {
    List<Element> children = new ArrayList<>();
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        children.add((Element) child);
      }
    }
    return children;
  }

  /** The child elements of that name, in their order. */
  public static List<Element> children(Element element, String name) {
    List<Element> children = new ArrayList<>();
    for (Element child : children(element)) {
      if (name.equals(name(child))) {
        children.add(child);
      }
    }
    return children;
  }
}
