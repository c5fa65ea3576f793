// Stands in for the platform's type loader of the XML types of schema resources: the schemas (.xsd)
// and WSDL documents (.wsdl: the schemas of their types, and their ports, see WsdlPortTypes) of the
// XML modules of the modules the Gosu runtime was initialized with (their source folders and
// their "res" folder), each read by an XmlSchemaIndex; the first module that holds a schema package
// wins. It also holds the type of xs:anyType, gw.xsd.w3c.xmlschema.types.complex.AnyType, the
// supertype of complex types that extend no other. A schema that does not read gives no types, with
// a warning.
package gw.internal.xml.xsd.typeprovider;

import gw.internal.xml.module.SchemaResource;
import gw.internal.xml.module.XmlModule;
import gw.lang.init.GosuInitialization;
import gw.lang.init.GosuPathEntry;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.xml.XmlElement;
import gw.xsd.w3c.wsdl.Definitions;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Types;
import gw.xsd.w3c.xmlschema.Schema;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.LoggerFactory;

public class XmlSchemaResourceTypeLoaderBase<R extends SchemaResource> implements ITypeLoader {
  public static final String ANY_TYPE = "gw.xsd.w3c.xmlschema.types.complex.AnyType";

  private final List<XmlModule> _modules;
  private final XmlSchemaType _anyType;
  private Map<String, List<XmlSchemaIndex>> _indexes;
  private final Map<String, XmlSchemaType> _portTypes = new LinkedHashMap<>();

  public XmlSchemaResourceTypeLoaderBase(List<XmlModule> modules) {
    _modules = modules;
    _anyType = new XmlSchemaType.TypeInstanceType(ANY_TYPE, this, ANY_TYPE.hashCode(), () -> TypeSystem.get(Object.class),
        ArrayList::new, () -> null);
  }

  /** The XML modules of the path entries the Gosu runtime holds. */
  public static List<XmlModule> getRuntimeModules() {
    List<XmlModule> modules = new ArrayList<>();
    for (GosuPathEntry entry : GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).getPathEntries()) {
      List<File> folders = new ArrayList<>(entry.getSources());
      folders.add(new File(entry.getRoot(), "res"));
      modules.add(new XmlModule(entry.getRoot().getName(), folders));
    }
    return modules;
  }

  IType getAnyType() {
    return _anyType;
  }

  private synchronized Map<String, List<XmlSchemaIndex>> indexes() {
    if (_indexes == null) {
      _indexes = new LinkedHashMap<>();
      for (XmlModule module : _modules) {
        for (SchemaResource resource : module.findAllSchemaResources()) {
          if (!_indexes.containsKey(resource.getSchemaPackage())) {
            try {
              read(resource);
            } catch (RuntimeException e) {
              _indexes.remove(resource.getSchemaPackage());
              LoggerFactory.getLogger("Tools").warn("Schema " + resource.getFile() + " gives no types: " + e.getMessage());
            }
          }
        }
      }
    }
    return _indexes;
  }

  private void read(SchemaResource resource) {
    List<XmlSchemaIndex> schemas = new ArrayList<>();
    _indexes.put(resource.getSchemaPackage(), schemas);
    if (!resource.isWsdl()) {
      schemas.add(new XmlSchemaIndex(resource, Schema.parse(resource.getRawBytes()).getElement(), this));
      return;
    }
    Definitions wsdl = Definitions.parse(resource.getRawBytes());
    for (TDefinitions_Types types : wsdl.getTypes()) {
      for (XmlElement schema : types.getChildren(Schema.$QNAME)) {
        schemas.add(new XmlSchemaIndex(resource, schema.getElement(), this));
      }
    }
    _portTypes.putAll(WsdlPortTypes.read(resource, wsdl, schemas, this));
  }

  /** The indexes of those schema packages that this loader has. */
  List<XmlSchemaIndex> getIndexes(Collection<String> schemaPackages) {
    List<XmlSchemaIndex> found = new ArrayList<>();
    for (String schemaPackage : schemaPackages) {
      found.addAll(indexes().getOrDefault(schemaPackage, List.of()));
    }
    return found;
  }

  @Override
  public Set<String> getAllTypeNames() {
    Set<String> names = new TreeSet<>();
    names.add(ANY_TYPE);
    indexes().values().forEach(schemas -> schemas.forEach(index -> names.addAll(index.getTypes().keySet())));
    names.addAll(_portTypes.keySet());
    return names;
  }

  @Override
  public IType getType(String fullName) {
    if (fullName.equals(ANY_TYPE)) {
      return _anyType;
    }
    for (List<XmlSchemaIndex> schemas : indexes().values()) {
      for (XmlSchemaIndex index : schemas) {
        if (fullName.startsWith(index.getPackage() + ".") && index.getTypes().containsKey(fullName)) {
          return index.getTypes().get(fullName);
        }
      }
    }
    return _portTypes.get(fullName);
  }
}
