// Stands in for the platform's streaming XML writer: a UTF-8 document written element by element
// (attributes right after their element's start, text escaped), over the JDK's StAX writer.
package gw.internal.xml;

import java.io.IOException;
import java.io.OutputStream;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XmlWriter {
  private final XMLStreamWriter _writer;
  private final OutputStream _out;

  XmlWriter(XMLStreamWriter writer, OutputStream out) {
    _writer = writer;
    _out = out;
  }

  /** An xml-stylesheet instruction, before the root element. */
  public void writeStyleSheet(String type, String href) throws IOException {
    run(() -> _writer.writeProcessingInstruction("xml-stylesheet", "type=\"" + type + "\" href=\"" + href + "\""));
  }

  public void startElement(String name) throws IOException {
    run(() -> _writer.writeStartElement(name));
  }

  public void addAttribute(String name, String value) throws IOException {
    run(() -> _writer.writeAttribute(name, value == null ? "" : value));
  }

  public void addText(String text) throws IOException {
    run(() -> _writer.writeCharacters(text == null ? "" : text));
  }

  public void endElement() throws IOException {
    run(_writer::writeEndElement);
  }

  /** An element holding only that text (none for null). */
  public void addElement(String name, String text) throws IOException {
    startElement(name);
    addText(text);
    endElement();
  }

  /** Ends the document and flushes it to the stream, which stays open. */
  public void finish() throws IOException {
    run(() -> {
      _writer.writeEndDocument();
      _writer.flush();
    });
  }

  /** Ends the document and closes the stream it is written to. */
  public void close() throws IOException {
    run(() -> {
      _writer.writeEndDocument();
      _writer.close();
    });
    _out.close();
  }

  private interface XmlStep {
    void run() throws XMLStreamException;
  }

  private static void run(XmlStep step) throws IOException {
    try {
      step.run();
    } catch (XMLStreamException e) {
      throw new IOException(e);
    }
  }
}
