// Stands in for the platform's SAX handler that builds configuration objects. Each element becomes a
// new object of the class its ConfigParser names for it; each attribute is handed to the object's
// setter of that name (letters and digits only, any case: public-id calls setPublicID), converted to
// the setter's type, and left alone when there is no such setter; the text of a TextNode is added
// to it and trimmed at its end; each object is added to its parent's object when that is a
// ParentNode.
package com.elnovio.commons.xml.parser;

import gw.xml.TextNode;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigHandler extends DefaultHandler {
  private final ConfigParser _parser;
  private final Deque<Object> _open = new ArrayDeque<>();
  /** How deep the parser is inside an ignored element; 0 when it is not. */
  private int _ignoredDepth;
  private Object _root;

  public ConfigHandler(ConfigParser parser) {
    _parser = parser;
  }

  /** The object of the document's top element. */
  public Object getRoot() {
    return _root;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if (_ignoredDepth > 0) {
      _ignoredDepth++;
      return;
    }
    try {
      Class<?> type = _parser.elementToClass(qName);
      if (type == IGNORE_ELEMENT.class) {
        _ignoredDepth = 1;
        return;
      }
      Object node = type.getDeclaredConstructor().newInstance();
      for (int i = 0; i < attributes.getLength(); i++) {
        set(node, attributes.getQName(i), attributes.getValue(i));
      }
      _open.push(node);
    } catch (SAXException e) {
      throw e;
    } catch (Exception e) {
      throw new SAXException("Could not read the element " + qName + ": " + e, e);
    }
  }

  @Override
  public void characters(char[] ch, int start, int length) {
    if (_ignoredDepth == 0 && _open.peek() instanceof TextNode) {
      ((TextNode) _open.peek()).addText(new String(ch, start, length));
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) {
    if (_ignoredDepth > 0) {
      _ignoredDepth--;
      return;
    }
    Object node = _open.pop();
    if (node instanceof TextNode) {
      ((TextNode) node).trimText();
    }
    Object parent = _open.peek();
    if (parent == null) {
      _root = node;
    } else if (parent instanceof ParentNode) {
      ((ParentNode) parent).addChild(node);
    }
  }

  private static void set(Object node, String attribute, String value) throws Exception {
    String setter = "set" + attribute.replaceAll("[^A-Za-z0-9]", "");
    for (Method method : node.getClass().getMethods()) {
      if (method.getName().equalsIgnoreCase(setter) && method.getParameterCount() == 1) {
        Class<?> type = method.getParameterTypes()[0];
        Object argument = value;
        if (type == int.class || type == Integer.class) {
          argument = Integer.valueOf(value.trim());
        } else if (type == long.class || type == Long.class) {
          argument = Long.valueOf(value.trim());
        } else if (type == boolean.class || type == Boolean.class) {
          argument = Boolean.valueOf(value.trim());
        }
        method.invoke(node, argument);
        return;
      }
    }
  }
}
