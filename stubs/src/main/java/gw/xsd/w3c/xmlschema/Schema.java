// Stands in for the platform's type of an XML Schema document: its xs:schema root element.
package gw.xsd.w3c.xmlschema;

import gw.xml.XmlElement;
import gw.xml.XmlException;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class Schema extends XmlElement {
  public static final QName $QNAME = new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "schema");

  public Schema(Element element) {
    super(element);
  }

  /** Parses a schema document; a document of another root is refused. */
  public static Schema parse(byte[] bytes) {
    Schema schema = new Schema(parseRoot(bytes));
    if (!schema.get$QName().equals($QNAME)) {
      throw new XmlException("Not an XML schema: its root is " + schema.get$QName());
    }
    return schema;
  }
}
