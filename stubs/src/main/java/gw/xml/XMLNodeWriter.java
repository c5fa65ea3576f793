// Stands in for the platform's writer of XML node documents of the gw.xml layer: a node written to
// it (PLXMLNode.writeTo) is laid out in its IXMLNodeFormat, as gw.xml.parser2's writer does.
package gw.xml;

import java.io.IOException;
import java.io.Writer;

public class XMLNodeWriter {
  private final Writer _writer;
  private final IXMLNodeFormat _format;
  private final boolean _closeWriter;

  /** With closeWriter, the writer is closed once a document is written; else it is flushed. */
  public XMLNodeWriter(Writer writer, IXMLNodeFormat format, boolean closeWriter) {
    _writer = writer;
    _format = format;
    _closeWriter = closeWriter;
  }

  public Writer getWriter() {
    return _writer;
  }

  public IXMLNodeFormat getFormat() {
    return _format;
  }

  /** Called once the document is written. */
  public void finish() throws IOException {
    if (_closeWriter) {
      _writer.close();
    } else {
      _writer.flush();
    }
  }
}
