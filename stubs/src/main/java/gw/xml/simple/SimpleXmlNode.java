// Stands in for the platform's plain XML tree: an element's name, its attributes and its child
// elements, or its text when it has no child elements; read with the JDK's SAX parser and written
// back as indented UTF-8 text. Names are local names: an attribute xmlns:xsi is keyed "xsi",
// xsi:schemaLocation "schemaLocation", and a key may be set to a written name such as
// "xsi:schemaLocation"; an attribute whose value is null is not written. Comments are dropped.
package gw.xml.simple;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SimpleXmlNode {
  private final String _name;
  private final Map<String, String> _attributes = new LinkedHashMap<>();
  private final List<SimpleXmlNode> _children = new ArrayList<>();
  private String _text;

  public SimpleXmlNode(String name) {
    _name = name;
  }

  public static SimpleXmlNode parse(File file) {
    try (InputStream in = new FileInputStream(file)) {
      return parse(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The root element of the document the stream holds. */
  public static SimpleXmlNode parse(InputStream in) {
    Deque<SimpleXmlNode> open = new ArrayDeque<>();
    Deque<StringBuilder> texts = new ArrayDeque<>();
    SimpleXmlNode[] root = new SimpleXmlNode[1];
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
      factory.newSAXParser().parse(in, new DefaultHandler() {
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
          SimpleXmlNode node = new SimpleXmlNode(localName(localName, qName));
          for (int i = 0; i < attributes.getLength(); i++) {
            node._attributes.put(localName(attributes.getLocalName(i), attributes.getQName(i)), attributes.getValue(i));
          }
          if (open.isEmpty()) {
            root[0] = node;
          } else {
            open.peek()._children.add(node);
          }
          open.push(node);
          texts.push(new StringBuilder());
        }

        @Override
        public void characters(char[] ch, int start, int length) {
          texts.peek().append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          SimpleXmlNode node = open.pop();
          StringBuilder text = texts.pop();
          if (node._children.isEmpty() && text.length() > 0) {
            node._text = text.toString();
          }
        }
      });
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (ParserConfigurationException | SAXException e) {
      throw new IllegalArgumentException("Cannot read the XML document: " + e.getMessage(), e);
    }
    return root[0];
  }

  /** The name without its prefix: xsi:schemaLocation is schemaLocation, xmlns:xsi is xsi. */
  private static String localName(String localName, String qName) {
    return localName == null || localName.isEmpty() ? qName.substring(qName.indexOf(':') + 1) : localName;
  }

  public String getName() {
    return _name;
  }

  /** The attributes by name, in document order; changes to the map change the node. */
  public Map<String, String> getAttributes() {
    return _attributes;
  }

  /** The child elements in order; changes to the list change the node. */
  public List<SimpleXmlNode> getChildren() {
    return _children;
  }

  /** The text of an element that has no child elements, or null. */
  public String getText() {
    return _text;
  }

  public void setText(String text) {
    _text = text;
  }

  /** The document of this element, with its XML declaration, two spaces of indent a level. */
  public String toXmlString() {
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    write(xml, "");
    return xml.toString();
  }

  private void write(StringBuilder xml, String indent) {
    xml.append(indent).append('<').append(_name);
    for (Map.Entry<String, String> attribute : _attributes.entrySet()) {
      if (attribute.getValue() != null) {
        xml.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
      }
    }
    if (_children.isEmpty()) {
      if (_text == null) {
        xml.append("/>\n");
      } else {
        xml.append('>').append(escape(_text)).append("</").append(_name).append(">\n");
      }
      return;
    }
    xml.append(">\n");
    for (SimpleXmlNode child : _children) {
      child.write(xml, indent + "  ");
    }
    xml.append(indent).append("</").append(_name).append(">\n");
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
