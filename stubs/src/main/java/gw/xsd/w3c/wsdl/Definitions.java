// Stands in for the platform's type of a WSDL 1.1 document: its wsdl:definitions root element.
package gw.xsd.w3c.wsdl;

import gw.xml.XmlElement;
import gw.xml.XmlException;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Types;

import java.util.ArrayList;
import java.util.List;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class Definitions extends XmlElement {
  public static final String NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";
  public static final QName $QNAME = new QName(NAMESPACE, "definitions");
  public static final QName $ELEMENT_QNAME_Import = new QName(NAMESPACE, "import");
  public static final QName $ELEMENT_QNAME_Types = new QName(NAMESPACE, "types");

  public Definitions(Element element) {
    super(element);
  }

  /** Parses a WSDL document; a document of another root is refused. */
  public static Definitions parse(byte[] bytes) {
    Definitions definitions = new Definitions(parseRoot(bytes));
    if (!definitions.get$QName().equals($QNAME)) {
      throw new XmlException("Not a WSDL document: its root is " + definitions.get$QName());
    }
    return definitions;
  }

  /** The wsdl:types elements. */
  public List<TDefinitions_Types> getTypes() {
    List<TDefinitions_Types> types = new ArrayList<>();
    for (XmlElement child : getChildren($ELEMENT_QNAME_Types)) {
      types.add(new TDefinitions_Types(child.getElement()));
    }
    return types;
  }
}
