// Stands in for the platform's XML parser: reads a document with the JDK's SAX parser into a tree
// of nodes that its XMLNodeFactory makes, keeping attribute order, text and comments. An element
// the factory makes no node for (null) is left out with what it holds; a factory that is
// XMLInternData and asks for it has the attribute values interned.
package gw.xml.parser2;

import gw.xml.FileNameAndLineNumber;
import gw.xml.XMLInternData;
import gw.xml.XMLNodeFactory;
import gw.xml.XmlException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.namespace.QName;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

public class PLXMLParser<T extends PLXMLNode> {
  private final XMLNodeFactory<?> _factory;

  public PLXMLParser(XMLNodeFactory<?> factory) {
    _factory = factory;
  }

  public T parseFile(File file) {
    return parseFile(file, true, null);
  }

  /** Parses the file, keeping comments if asked; parse errors go to the handler, as in parseInputStream. */
  public T parseFile(File file, boolean keepComments, ErrorHandler errorHandler) {
    try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
      return parseInputStream(in, file.getPath(), keepComments, errorHandler);
    } catch (IOException e) {
      throw new XmlException("Could not read " + file, e);
    }
  }

  /** Parses the stream; name says where the document comes from in error messages. */
  public T parseInputStream(InputStream in, String name) {
    return parseInputStream(in, name, true, null);
  }

  /**
   * Parses the stream, keeping comments if asked; parse errors go to the handler, or are thrown
   * as XmlException when it is null.
   */
  public T parseInputStream(InputStream in, String name, boolean keepComments, ErrorHandler errorHandler) {
    return parse(new InputSource(in), name, keepComments, errorHandler);
  }

  /**
   * Parses the stream into nodes of the node classes: an element becomes the class whose default
   * name (getDefaultQName) it has, any other a PLXMLNode. An element that lacks an attribute its
   * class declares required (XMLAttributeDeclaration) stops the parse.
   */
  public static PLXMLNode parseInputStream(InputStream in, String name, List<Class<? extends PLXMLNode>> nodeClasses) {
    return new PLXMLParser<PLXMLNode>(new NodeClassFactory(name, nodeClasses)).parseInputStream(in, name);
  }

  /** Parses a document given as text; name says where it comes from in error messages. */
  public T parseString(String content, String name) {
    return parseReader(new java.io.StringReader(content), name);
  }

  /** Parses the file into nodes of the node classes, as parseInputStream does. */
  public static PLXMLNode parseFile(File file, List<Class<? extends PLXMLNode>> nodeClasses) {
    try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
      return parseInputStream(in, file.getPath(), nodeClasses);
    } catch (IOException e) {
      throw new XmlException("Could not read " + file, e);
    }
  }

  /** Parses the characters of the reader, keeping comments. */
  public T parseReader(Reader reader, String name) {
    return parse(new InputSource(reader), name, true, null);
  }

  private T parse(InputSource source, String name, boolean keepComments, ErrorHandler errorHandler) {
    try {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      spf.setNamespaceAware(true);
      spf.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
      SAXParser parser = spf.newSAXParser();
      Handler handler = new Handler(name, keepComments, errorHandler);
      parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      source.setSystemId(name);
      parser.parse(source, handler);
      @SuppressWarnings("unchecked")
      T root = (T) handler._root;
      return root;
    } catch (SAXParseException e) {
      throw new XmlException(name + ":" + e.getLineNumber() + ": " + e.getMessage(), e);
    } catch (SAXException | IOException e) {
      throw new XmlException("Could not parse " + name + ": " + e.getMessage(), e);
    } catch (javax.xml.parsers.ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static final class NodeClassFactory implements XMLNodeFactory<PLXMLNode> {
    private final String _name;
    private final Map<QName, Class<? extends PLXMLNode>> _classes = new HashMap<>();

    NodeClassFactory(String name, List<Class<? extends PLXMLNode>> nodeClasses) {
      _name = name;
      for (Class<? extends PLXMLNode> nodeClass : nodeClasses) {
        _classes.put(newNode(nodeClass).getDefaultQName(), nodeClass);
      }
    }

    private static PLXMLNode newNode(Class<? extends PLXMLNode> nodeClass) {
      try {
        return nodeClass.getConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException(nodeClass + " is no node class with a public constructor of no arguments", e);
      }
    }

    public PLXMLNode createNode(QName qname, PLXMLNode parent, Attributes attributes) {
      Class<? extends PLXMLNode> nodeClass = _classes.get(qname);
      if (nodeClass == null) {
        return new PLXMLNode(qname);
      }
      for (Class<?> declaring = nodeClass; declaring != PLXMLNode.class; declaring = declaring.getSuperclass()) {
        for (Field field : declaring.getDeclaredFields()) {
          if (Modifier.isStatic(field.getModifiers()) && field.getType() == XMLAttributeDeclaration.class) {
            field.setAccessible(true);
            XMLAttributeDeclaration<?> attribute;
            try {
              attribute = (XMLAttributeDeclaration<?>) field.get(null);
            } catch (IllegalAccessException e) {
              throw new IllegalStateException(e);
            }
            if (attribute.isRequired() && attributes.getValue(attribute.getAttributeName()) == null) {
              throw new XmlException(_name + ": <" + qname.getLocalPart() + "> lacks the required attribute "
                  + attribute.getAttributeName(), null);
            }
          }
        }
      }
      PLXMLNode node = newNode(nodeClass);
      node.setQName(qname);
      return node;
    }
  }

  private class Handler extends DefaultHandler2 {
    private final boolean _keepComments;
    private final ErrorHandler _errorHandler;
    private final Deque<PLXMLNode> _open = new ArrayDeque<>();
    private final Deque<StringBuilder> _texts = new ArrayDeque<>();
    private List<String> _pendingComments = new ArrayList<>();
    private PLXMLNode _root;
    private final String _name;
    private Locator _locator;
    /** How deep the parser is in an element left out, 0 outside one. */
    private int _skipped;

    Handler(String name, boolean keepComments, ErrorHandler errorHandler) {
      _name = name;
      _keepComments = keepComments;
      _errorHandler = errorHandler;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
      _locator = locator;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      int colon = qName.indexOf(':');
      QName name = new QName(uri, localName, colon < 0 ? "" : qName.substring(0, colon));
      PLXMLNode parent = _open.peek();
      PLXMLNode node = _skipped > 0 ? null : (PLXMLNode) ((XMLNodeFactory) _factory).createNode(name, parent, attributes);
      if (node == null) {
        _skipped++;
        return;
      }
      if (node.getQName() == null) {
        node.setQName(name);
      }
      boolean intern = _factory instanceof XMLInternData && ((XMLInternData) _factory).shouldIntern();
      node.parseSetLocation(_locator == null ? new FileNameAndLineNumber(_name, -1)
          : new FileNameAndLineNumber(_name, _locator.getLineNumber(), _locator.getColumnNumber()));
      for (int i = 0; i < attributes.getLength(); i++) {
        node.getAttributes().put(attributes.getQName(i), intern ? attributes.getValue(i).intern() : attributes.getValue(i));
      }
      node._leadingComments.addAll(_pendingComments);
      _pendingComments = new ArrayList<>();
      if (parent == null) {
        _root = node;
      } else {
        parent.addChild(node);
      }
      _open.push(node);
      _texts.push(new StringBuilder());
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      if (_skipped > 0) {
        _skipped--;
        return;
      }
      PLXMLNode node = _open.pop();
      String text = _texts.pop().toString();
      boolean blank = text.trim().isEmpty();
      if (!(text.isEmpty() || (blank && !node.getChildren().isEmpty()))) {
        node.setText(text);
      }
      node._trailingComments.addAll(_pendingComments);
      _pendingComments = new ArrayList<>();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      if (!_texts.isEmpty() && _skipped == 0) {
        _texts.peek().append(ch, start, length);
      }
    }

    @Override
    public void comment(char[] ch, int start, int length) {
      if (_keepComments && (_root == null || !_open.isEmpty())) {
        _pendingComments.add(new String(ch, start, length));
      }
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {
      if (_errorHandler != null) {
        _errorHandler.warning(e);
      }
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
      if (_errorHandler != null) {
        _errorHandler.error(e);
      } else {
        throw e;
      }
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
      if (_errorHandler != null) {
        _errorHandler.fatalError(e);
      }
      throw e;
    }
  }
}
