// Stands in for the platform's DOM codec: parses a stream into a DOM document and finds, reads
// and writes its elements.
package gw.pl.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XMLCodec {
  private final InputStream _in;
  private final Document _document;

  public XMLCodec(InputStream in) throws IOException, SAXException, ParserConfigurationException {
    _in = in;
    _document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
  }

  public Document getDocument() {
    return _document;
  }

  /** The document's element of that name, or null. */
  public Element getChildElement(String name) {
    Element root = _document.getDocumentElement();
    return root != null && root.getTagName().equals(name) ? root : null;
  }

  /** The first child element of that name, or null. */
  public Element getChildElement(Element parent, String name) {
    for (Element child : getChildElements(parent)) {
      if (child.getTagName().equals(name)) {
        return child;
      }
    }
    return null;
  }

  /** The child elements, in document order, as a list that later edits of the parent leave alone. */
  public List<Element> getChildElements(Element parent) {
    List<Element> children = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        children.add((Element) n);
      }
    }
    return children;
  }

  public void writeStringAttribute(Element element, String name, String value) {
    element.setAttribute(name, value);
  }

  public void close() throws IOException {
    _in.close();
  }
}
