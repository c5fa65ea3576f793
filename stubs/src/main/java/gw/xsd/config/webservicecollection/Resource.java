// Stands in for the platform's type of a resource of a web service collection: the URL of a WSDL.
package gw.xsd.config.webservicecollection;

import gw.xml.XmlElement;

import org.w3c.dom.Element;

public class Resource extends XmlElement {
  public Resource(Element element) {
    super(element);
  }

  public String getUrl() {
    return getAttributeValue("url");
  }
}
