// Stands in for the platform's DOM writer: serializes a document to a writer, indented or not,
// and closes the writer.
package gw.pl.util.xml;

import java.io.IOException;
import java.io.Writer;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DOMWriter {
  private DOMWriter() {
  }

  public static void write(Document document, Writer out, boolean indent) throws IOException, TransformerException {
    try (Writer writer = out) {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
      if (indent) {
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      }
      Node source = document;
      if (indent) {
        // The indent replaces the document's own blank text between elements.
        source = document.cloneNode(true);
        dropBlankText(source);
      }
      transformer.transform(new DOMSource(source), new StreamResult(writer));
    }
  }

  private static void dropBlankText(Node node) {
    Node child = node.getFirstChild();
    while (child != null) {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
        node.removeChild(child);
      } else {
        dropBlankText(child);
      }
      child = next;
    }
  }
}
