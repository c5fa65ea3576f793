// Stands in for the platform's index of the XML types of a schema resource (.xsd): its package is the
// resource's schema package, and its types are named from there: a global element "order" gives
// <package>.Order, a complex type "Item" <package>.types.complex.Item, the anonymous complex type of an
// element <package>.anonymous.elements.Order (Order_Line for an element "line" inside it), an
// enumerated simple type <package>.enums.<Name> and a global attribute <package>.attributes.<Name>.
// Built-in simple types map to Java types; references to other namespaces are resolved through the
// schemas of the same resource (a WSDL document may hold several) and those this one imports.
package gw.internal.xml.xsd.typeprovider;

import gw.fs.IDirectory;
import gw.internal.xml.module.SchemaResource;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.XmlElement;
import gw.xsd.w3c.wsdl.Definitions;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class XmlSchemaIndex {
  private static final String XS = XMLConstants.W3C_XML_SCHEMA_NS_URI;
  private static final Map<String, Class<?>> BUILT_IN = new HashMap<>();

  static {
    Object[][] types = {{"boolean", Boolean.class}, {"byte", Byte.class}, {"short", Short.class}, {"int", Integer.class},
        {"long", Long.class}, {"integer", BigInteger.class}, {"decimal", BigDecimal.class}, {"float", Float.class},
        {"double", Double.class}, {"anyURI", URI.class}, {"QName", QName.class}, {"base64Binary", byte[].class}};
    for (Object[] type : types) {
      BUILT_IN.put((String) type[0], (Class<?>) type[1]);
    }
  }

  private final SchemaResource _resource;
  private final XmlSchemaResourceTypeLoaderBase<?> _loader;
  private final String _package;
  private final String _targetNamespace;
  private final Element _schema;
  private final byte[] _digest;
  private final Map<String, XmlSchemaType> _types = new LinkedHashMap<>();
  private final Map<String, XmlSchemaType> _complexTypes = new HashMap<>();
  private final Map<String, XmlSchemaType> _elements = new HashMap<>();
  private final Map<String, Element> _simpleTypes = new HashMap<>();

  /** The index of a schema of the resource: its root, or one inside a WSDL document's types. */
  XmlSchemaIndex(SchemaResource resource, Element schema, XmlSchemaResourceTypeLoaderBase<?> loader) {
    _resource = resource;
    _loader = loader;
    _package = resource.getSchemaPackage();
    _digest = digest(resource.getRawBytes());
    _schema = schema;
    _targetNamespace = _schema.getAttribute("targetNamespace");
    for (Element child : children(_schema)) {
      String name = child.getAttribute("name");
      switch (child.getLocalName()) {
        case "complexType":
          _complexTypes.put(name, typeInstance(_package + ".types.complex." + identifier(name), child));
          break;
        case "simpleType":
          _simpleTypes.put(name, child);
          List<String> values = enumeration(child);
          if (!values.isEmpty()) {
            String typeName = _package + ".enums." + identifier(name);
            _types.put(typeName, new XmlSchemaType.EnumerationType(typeName, loader, fingerprint(typeName), values));
          }
          break;
        case "attribute":
          String attributeName = _package + ".attributes." + identifier(name);
          _types.put(attributeName, new XmlSchemaType.AttributeType(attributeName, loader, fingerprint(attributeName),
              new QName(_targetNamespace, name)));
          break;
        default:
      }
    }
    for (Element element : children(_schema, "element")) {
      String name = element.getAttribute("name");
      String typeName = _package + "." + identifier(name);
      Element anonymous = first(element, "complexType");
      XmlSchemaType anonymousType = anonymous == null ? null
          : typeInstance(_package + ".anonymous.elements." + identifier(name), anonymous);
      XmlSchemaType type = new XmlSchemaType.ElementType(typeName, loader, fingerprint(typeName), new QName(_targetNamespace, name),
          resource.getSchemaIndex(), () -> anonymousType != null ? anonymousType : contentType(element));
      _elements.put(name, type);
      _types.put(typeName, type);
    }
  }

  /** The schema packages of the schemas (.xsd) and WSDL documents (.wsdl) in the folder and below it. */
  public static Set<String> getCodegenSchemasForDir(IDirectory dir) {
    Set<String> packages = new TreeSet<>();
    Path root = dir.toJavaFile().toPath();
    if (!Files.isDirectory(root)) {
      return packages;
    }
    try (Stream<Path> files = Files.walk(root)) {
      files.map(file -> root.relativize(file).toString().replace(File.separatorChar, '/'))
          .filter(path -> path.endsWith(".xsd") || path.endsWith(".wsdl"))
          .forEach(path -> packages.add(path.substring(0, path.lastIndexOf('.')).replace('/', '.')));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return packages;
  }

  public String getPackage() {
    return _package;
  }

  public String getTargetNamespace() {
    return _targetNamespace;
  }

  Map<String, XmlSchemaType> getTypes() {
    return _types;
  }

  private XmlSchemaType typeInstance(String typeName, Element complexType) {
    XmlSchemaType type = new XmlSchemaType.TypeInstanceType(typeName, _loader, fingerprint(typeName),
        () -> supertype(complexType), () -> content(typeName, complexType), () -> valueType(complexType));
    _types.put(typeName, type);
    return type;
  }

  /** The type instance type of an element's content: its named type, else xs:anyType's. */
  private IType contentType(Element element) {
    if (element.hasAttribute("type")) {
      return resolveType(element, element.getAttribute("type"));
    }
    return _loader.getAnyType();
  }

  private IType supertype(Element complexType) {
    Element extension = derivation(complexType, "complexContent");
    return extension != null ? resolveType(extension, extension.getAttribute("base")) : _loader.getAnyType();
  }

  /** The Java type of the simple content, or null for complex content. */
  private IType valueType(Element complexType) {
    Element extension = derivation(complexType, "simpleContent");
    return extension == null ? null : resolveType(extension, extension.getAttribute("base"));
  }

  /** The properties a complex type declares: its child elements, its attributes and its $Value. */
  private List<IPropertyInfo> content(String typeName, Element complexType) {
    IType owner = _types.get(typeName);
    List<IPropertyInfo> properties = new ArrayList<>();
    Element body = complexType;
    for (String content : new String[]{"complexContent", "simpleContent"}) {
      Element extension = derivation(complexType, content);
      if (extension != null) {
        body = extension;
      }
    }
    IType valueType = valueType(complexType);
    if (valueType != null) {
      properties.add(new XmlSchemaType.Property(owner, "$Value", valueType, true));
    }
    addElements(owner, typeName, body, properties, false);
    for (Element attribute : children(body, "attribute")) {
      String name = attribute.hasAttribute("ref") ? localPart(attribute.getAttribute("ref")) : attribute.getAttribute("name");
      IType type = attribute.hasAttribute("type") ? resolveType(attribute, attribute.getAttribute("type")) : TypeSystem.get(String.class);
      properties.add(new XmlSchemaType.Property(owner, identifier(name), type, true));
    }
    return properties;
  }

  /** Adds the elements of the sequences, choices and groups below the parent, in document order. */
  private void addElements(IType owner, String typeName, Element parent, List<IPropertyInfo> properties, boolean repeated) {
    for (Element child : children(parent)) {
      boolean many = repeated || isRepeated(child);
      switch (child.getLocalName()) {
        case "sequence":
        case "choice":
        case "all":
          addElements(owner, typeName, child, properties, many);
          break;
        case "element":
          IType type;
          String name;
          if (child.hasAttribute("ref")) {
            name = localPart(child.getAttribute("ref"));
            type = resolve(child, child.getAttribute("ref"), "element");
          } else {
            name = child.getAttribute("name");
            Element anonymous = first(child, "complexType");
            String anonymousName = (typeName.contains(".anonymous.elements.") ? typeName
                : _package + ".anonymous.elements." + typeName.substring(typeName.lastIndexOf('.') + 1)) + "_" + identifier(name);
            type = anonymous != null ? typeInstance(anonymousName, anonymous)
                : child.hasAttribute("type") ? resolveType(child, child.getAttribute("type")) : _loader.getAnyType();
          }
          // A repeated element, or one inside a repeated sequence, choice or all, gets the raw
          // List type in this stub, unlike Gosu, which gives a list typed by the element's own
          // type.
          properties.add(new XmlSchemaType.Property(owner, identifier(name), many ? TypeSystem.get(List.class) : type, true));
          break;
        default:
      }
    }
  }

  private static boolean isRepeated(Element particle) {
    String max = particle.getAttribute("maxOccurs");
    return max.equals("unbounded") || (!max.isEmpty() && Integer.parseInt(max) > 1);
  }

  /** The type a type reference names: a built-in simple type, or a type of this or an imported schema. */
  IType resolveType(Element context, String reference) {
    return resolve(context, reference, "type");
  }

  private IType resolve(Element context, String reference, String kind) {
    String prefix = reference.contains(":") ? reference.substring(0, reference.indexOf(':')) : null;
    String namespace = context.lookupNamespaceURI(prefix);
    String local = localPart(reference);
    if (XS.equals(namespace)) {
      if (local.equals("anyType")) {
        return _loader.getAnyType();
      }
      // A built-in type that BUILT_IN lacks, such as xs:dateTime or xs:date, gives String in this
      // stub, unlike Gosu, which maps those date and time types to its own XML date types.
      return TypeSystem.get(BUILT_IN.getOrDefault(local, String.class));
    }
    String ns = namespace == null ? "" : namespace;
    List<XmlSchemaIndex> schemas = new ArrayList<>();
    if (ns.equals(_targetNamespace)) {
      schemas.add(this);
    }
    for (XmlSchemaIndex sibling : _loader.getIndexes(Set.of(_package))) {
      if (sibling != this && ns.equals(sibling._targetNamespace)) {
        schemas.add(sibling);
      }
    }
    schemas.addAll(_loader.getIndexes(_resource.getSchemaIndex().getSchemaPackagesByXmlNamespace().getOrDefault(ns, Set.of())));
    for (XmlSchemaIndex schema : schemas) {
      IType type = schema.find(local, kind);
      if (type != null) {
        return type;
      }
    }
    throw new IllegalStateException(_resource + " names " + kind + " " + reference + ", which neither it nor a schema it imports declares");
  }

  /** The type of that element or type this schema declares, or null. */
  IType find(String local, String kind) {
    if (kind.equals("element")) {
      return _elements.get(local);
    } else if (_complexTypes.containsKey(local)) {
      return _complexTypes.get(local);
    } else if (_simpleTypes.containsKey(local)) {
      Element simpleType = _simpleTypes.get(local);
      XmlSchemaType enumType = _types.get(_package + ".enums." + identifier(local));
      if (enumType != null) {
        return enumType;
      }
      Element restriction = first(simpleType, "restriction");
      return restriction == null ? TypeSystem.get(String.class) : resolveType(restriction, restriction.getAttribute("base"));
    }
    return null;
  }

  private static List<String> enumeration(Element simpleType) {
    List<String> values = new ArrayList<>();
    Element restriction = first(simpleType, "restriction");
    if (restriction != null) {
      for (Element facet : children(restriction, "enumeration")) {
        values.add(facet.getAttribute("value"));
      }
    }
    return values;
  }

  private static Element derivation(Element complexType, String content) {
    Element holder = first(complexType, content);
    return holder == null ? null : first(holder, "extension");
  }

  long fingerprint(String typeName) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.update(_digest);
      digest.update(typeName.getBytes(StandardCharsets.UTF_8));
      return ByteBuffer.wrap(digest.digest()).getLong();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] digest(byte[] bytes) {
    try {
      return MessageDigest.getInstance("SHA-256").digest(bytes);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A name fit for a Java identifier, capitalized: "order-line" gives "Order_line". */
  static String identifier(String name) {
    String fit = name.replaceAll("[^A-Za-z0-9_]", "_");
    return Character.toUpperCase(fit.charAt(0)) + fit.substring(1);
  }

  private static String localPart(String reference) {
    return reference.substring(reference.indexOf(':') + 1);
  }

  static Element first(Element parent, String localName) {
    List<Element> found = children(parent, localName);
    return found.isEmpty() ? null : found.get(0);
  }

  static List<Element> children(Element parent, String localName) {
    List<Element> found = new ArrayList<>();
    for (Element child : children(parent)) {
      if (child.getLocalName().equals(localName)) {
        found.add(child);
      }
    }
    return found;
  }

  private static List<Element> children(Element parent) {
    List<Element> children = new ArrayList<>();
    for (XmlElement child : new XmlElement(parent).get$Children()) {
      if (XS.equals(child.getElement().getNamespaceURI()) || Definitions.NAMESPACE.equals(child.getElement().getNamespaceURI())) {
        children.add(child.getElement());
      }
    }
    return children;
  }
}
