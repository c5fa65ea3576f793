// Stands in for the platform's XML parser of the gw.xml layer; it parses as PLXMLParser does.
package gw.xml;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

public class XMLParser<T extends PLXMLNode> extends PLXMLParser<T> {
  public XMLParser(XMLNodeFactory<?> factory) {
    super(factory);
  }
}
