// Stands in for the platform's factory of streaming XML writers (XmlWriter).
package gw.internal.xml;

import gw.xml.XmlSerializationOptions;

import java.io.IOException;
import java.io.OutputStream;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XmlWriterFactory {
  /** A writer of a UTF-8 document on the stream, its XML declaration written. */
  public static XmlWriter newDefaultXmlWriter(OutputStream out) throws IOException {
    return newDefaultXmlWriter(out, new XmlSerializationOptions());
  }

  /** The same; the options change nothing of a document written element by element. */
  public static XmlWriter newDefaultXmlWriter(OutputStream out, XmlSerializationOptions options) throws IOException {
    try {
      XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
      writer.writeStartDocument("UTF-8", "1.0");
      return new XmlWriter(writer, out);
    } catch (XMLStreamException e) {
      throw new IOException(e);
    }
  }
}
