// Stands in for the platform's index of a schema resource: its schemas' target namespaces and the
// schema packages, of the same module, that they import or include, by XML namespace.
package gw.internal.xml;

import gw.internal.xml.module.Resource;
import gw.internal.xml.module.SchemaResource;
import gw.internal.xml.module.XmlModule;
import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.Import;
import gw.xsd.w3c.xmlschema.Include;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SchemaIndex {
  private final SchemaResource _resource;
  private Map<String, Set<String>> _packagesByNamespace;

  public SchemaIndex(SchemaResource resource) {
    _resource = resource;
  }

  public SchemaResource getSchemaResource() {
    return _resource;
  }

  public XmlModule getModule() {
    return _resource.getModule();
  }

  /** The schema package of each schema this one imports or includes, by its XML namespace. */
  public synchronized Map<String, Set<String>> getSchemaPackagesByXmlNamespace() {
    if (_packagesByNamespace == null) {
      _packagesByNamespace = new LinkedHashMap<>();
      for (XmlElement schema : _resource.getSchemaSource().getSchemasForExternalUse()) {
        String targetNamespace = schema.getAttributeValue("targetNamespace");
        for (XmlElement link : schema.getChildren(Import.$QNAME)) {
          add(link.getAttributeValue("namespace"), link.getAttributeValue("schemaLocation"));
        }
        for (XmlElement link : schema.getChildren(Include.$QNAME)) {
          add(targetNamespace, link.getAttributeValue("schemaLocation"));
        }
      }
    }
    return _packagesByNamespace;
  }

  private void add(String namespace, String location) {
    if (location == null) {
      return;
    }
    String path = _resource.getRelativeUri().resolve(URI.create(location)).normalize().getPath();
    Resource linked = getModule().findResourceByRelativePath(URI.create(path));
    if (linked == null) {
      throw new IllegalStateException(_resource + " links to " + location + ", which module " + getModule() + " does not hold");
    }
    if (!(linked instanceof SchemaResource)) {
      return;
    }
    _packagesByNamespace.computeIfAbsent(namespace == null ? "" : namespace, ns -> new TreeSet<>()).add(((SchemaResource) linked).getSchemaPackage());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SchemaIndex && ((SchemaIndex) o)._resource.getFile().equals(_resource.getFile());
  }

  @Override
  public int hashCode() {
    return _resource.getFile().hashCode();
  }

  @Override
  public String toString() {
    return getModule() + ":" + _resource.getRelativeUri();
  }
}
