// Stands in for the platform's type of an xs:include element of a schema.
package gw.xsd.w3c.xmlschema;

import gw.xml.XmlElement;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class Include extends XmlElement {
  public static final QName $QNAME = new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "include");

  public Include(Element element) {
    super(element);
  }
}
