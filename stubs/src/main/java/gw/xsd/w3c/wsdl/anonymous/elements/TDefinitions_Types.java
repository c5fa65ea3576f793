// Stands in for the platform's type of a WSDL wsdl:types element, which holds the schemas.
package gw.xsd.w3c.wsdl.anonymous.elements;

import gw.xml.XmlElement;

import org.w3c.dom.Element;

public class TDefinitions_Types extends XmlElement {
  public TDefinitions_Types(Element element) {
    super(element);
  }
}
