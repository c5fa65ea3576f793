// Stands in for the platform's XML element of typed XML (schemas, WSDL): an element of a DOM document,
// parsed namespace-aware with the JDK's parser (blank text between elements dropped) and written as
// indented UTF-8. Edits change the document the element belongs to.
package gw.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.SchemaFactory;

import com.elnovio.modules.key.ConfigResourceKey;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.xml.sax.SAXException;

public class XmlElement {
  private final Element _element;

  public XmlElement(Element element) {
    _element = element;
  }

  /** Parses a document; its root element. */
  public static XmlElement parse(byte[] bytes) {
    return new XmlElement(parseRoot(bytes));
  }

  protected static Element parseRoot(byte[] bytes) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
      dropBlankText(root);
      return root;
    } catch (Exception e) {
      throw new XmlException("Could not parse XML: " + e.getMessage(), e);
    }
  }

  private static void dropBlankText(Element element) {
    boolean hasElements = false;
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      hasElements |= child.getNodeType() == Node.ELEMENT_NODE;
    }
    Node child = element.getFirstChild();
    while (child != null) {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        dropBlankText((Element) child);
      } else if (hasElements && child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
        element.removeChild(child);
      }
      child = next;
    }
  }

  /** The DOM element this element is. */
  public Element getElement() {
    return _element;
  }

  public QName get$QName() {
    return new QName(_element.getNamespaceURI() == null ? "" : _element.getNamespaceURI(), _element.getLocalName());
  }

  /** The child elements, in document order. */
  public List<XmlElement> get$Children() {
    List<XmlElement> children = new ArrayList<>();
    for (Node child = _element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        children.add(new XmlElement((Element) child));
      }
    }
    return children;
  }

  /** The child elements of that name. */
  public List<XmlElement> getChildren(QName name) {
    List<XmlElement> children = new ArrayList<>();
    for (XmlElement child : get$Children()) {
      if (child.get$QName().equals(name)) {
        children.add(child);
      }
    }
    return children;
  }

  /** The value of the unqualified attribute, or null when it is not there. */
  public String getAttributeValue(String name) {
    return _element.hasAttributeNS(null, name) ? _element.getAttributeNS(null, name) : null;
  }

  public void setAttributeValue(String name, String value) {
    _element.setAttributeNS(null, name, value);
  }

  public void writeTo(OutputStream out) throws IOException {
    writeTo(out, new XmlSerializationOptions());
  }

  /**
   * Writes the element as a document of its own; the stream is left open. Validated, an XML schema
   * is first compiled (see validateSchema), and an XmlException tells why it does not compile.
   */
  public void writeTo(OutputStream out, XmlSerializationOptions options) throws IOException {
    if (options.getValidate() && get$QName().equals(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "schema"))) {
      validateSchema();
    }
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, options.getPretty() ? "yes" : "no");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
      writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      transformer.transform(new DOMSource(_element), new StreamResult(writer));
      writer.write("\n");
      writer.flush();
    } catch (TransformerException e) {
      throw new IOException(e);
    }
  }

  /**
   * Compiles the schema; a schema it imports by a relative location is one the platform ships: the
   * class path resource of the configuration resource key of that name (see ConfigResourceKey).
   */
  private void validateSchema() {
    SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    factory.setResourceResolver((type, namespace, publicId, systemId, baseUri) -> {
      for (ConfigResourceKey key : ConfigResourceKey.getAll()) {
        if (systemId != null && baseUri == null && key.getName().equals(systemId)) {
          InputStream in = XmlElement.class.getClassLoader().getResourceAsStream(key.getPath());
          if (in != null) {
            LSInput input = ((DOMImplementationLS) _element.getOwnerDocument().getImplementation()).createLSInput();
            input.setByteStream(in);
            input.setSystemId(systemId);
            return input;
          }
        }
      }
      return null;
    });
    try {
      factory.newSchema(new DOMSource(_element));
    } catch (SAXException e) {
      throw new XmlException("Not a valid XML schema: " + e.getMessage(), e);
    }
  }

  @Override
  public String toString() {
    return "<" + _element.getTagName() + ">";
  }
}
