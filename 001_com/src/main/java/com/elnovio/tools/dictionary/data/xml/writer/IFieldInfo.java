/*
 * Writes one dictionary field as XML through a StAX stream writer.
 */
package com.elnovio.tools.dictionary.data.xml.writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public interface IFieldInfo {
  void writeXml(XMLStreamWriter writer)
          throws XMLStreamException;
}
