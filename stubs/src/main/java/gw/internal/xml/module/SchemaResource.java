// Stands in for the platform's schema resource of a module: an XML Schema (.xsd) or a WSDL (.wsdl)
// file. Its schema package is its relative path without the extension, with dots for slashes.
package gw.internal.xml.module;

import gw.internal.xml.SchemaIndex;
import gw.xml.XmlElement;
import gw.xsd.w3c.wsdl.Definitions;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Types;
import gw.xsd.w3c.xmlschema.Schema;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchemaResource extends Resource {
  private SchemaIndex _schemaIndex;

  SchemaResource(XmlModule module, File file, URI relativeUri) {
    super(module, file, relativeUri);
  }

  public String getSchemaPackage() {
    String path = getRelativeUri().getPath();
    return path.substring(0, path.lastIndexOf('.')).replace('/', '.');
  }

  public boolean isWsdl() {
    return getRelativeUri().getPath().endsWith(".wsdl");
  }

  public synchronized SchemaIndex getSchemaIndex() {
    if (_schemaIndex == null) {
      _schemaIndex = new SchemaIndex(this);
    }
    return _schemaIndex;
  }

  public SchemaSource getSchemaSource() {
    return this::readSchemas;
  }

  /** The xs:schema elements: the document's root, or those inside a WSDL's wsdl:types. */
  private List<XmlElement> readSchemas() {
    if (!isWsdl()) {
      return Collections.singletonList(Schema.parse(getRawBytes()));
    }
    List<XmlElement> schemas = new ArrayList<>();
    for (TDefinitions_Types types : Definitions.parse(getRawBytes()).getTypes()) {
      schemas.addAll(types.getChildren(Schema.$QNAME));
    }
    return schemas;
  }

  /** The schemas a schema resource holds, read anew on each call. */
  public interface SchemaSource {
    List<XmlElement> getSchemasForExternalUse();
  }
}
