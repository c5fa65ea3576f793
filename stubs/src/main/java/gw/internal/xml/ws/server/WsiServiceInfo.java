// Stands in for the platform's description of a WS-I web service: its WSDL document, the schema that
// the WSDL's types hold, and the schemas of the modules that schema imports.
package gw.internal.xml.ws.server;

import gw.internal.xml.SchemaIndex;
import gw.xml.XmlElement;
import gw.xsd.w3c.wsdl.Definitions;

import java.util.Set;

public class WsiServiceInfo {
  private final Definitions _wsdl;
  private final XmlElement _schema;
  private final Set<SchemaIndex> _schemas;

  public WsiServiceInfo(Definitions wsdl, XmlElement schema, Set<SchemaIndex> schemas) {
    _wsdl = wsdl;
    _schema = schema;
    _schemas = schemas;
  }

  public Definitions getWsdl() {
    return _wsdl;
  }

  /** The xs:schema element inside the WSDL's wsdl:types; edits to it change the WSDL. */
  public XmlElement getSchema() {
    return _schema;
  }

  public Set<SchemaIndex> getSchemas() {
    return _schemas;
  }
}
