// Stands in for the platform's XML types of the ports of a WSDL document: <package>.<port name> for
// each port of each service, with the static ADDRESS of its soap:address and, for each operation of
// its binding's port type, a method whose parameters are the children of the input message's element
// and which returns the one child of the output message's element (nothing without one, that element's
// type with several).
package gw.internal.xml.xsd.typeprovider;

import gw.internal.gosu.parser.FeatureInfo;
import gw.internal.xml.module.SchemaResource;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xsd.w3c.wsdl.Definitions;

import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class WsdlPortTypes {
  private WsdlPortTypes() {
  }

  static Map<String, XmlSchemaType> read(SchemaResource resource, Definitions wsdl, List<XmlSchemaIndex> schemas,
                                         XmlSchemaResourceTypeLoaderBase<?> loader) {
    Element root = wsdl.getElement();
    Map<String, XmlSchemaType> types = new LinkedHashMap<>();
    for (Element service : XmlSchemaIndex.children(root, "service")) {
      for (Element port : XmlSchemaIndex.children(service, "port")) {
        String typeName = resource.getSchemaPackage() + "." + XmlSchemaIndex.identifier(port.getAttribute("name"));
        Element address = first(port, "address");
        URI location = URI.create(address == null ? "" : address.getAttribute("location"));
        XmlSchemaType.PortType[] type = new XmlSchemaType.PortType[1];
        long fingerprint = schemas.isEmpty() ? typeName.hashCode() : schemas.get(0).fingerprint(typeName);
        type[0] = new XmlSchemaType.PortType(typeName, loader, fingerprint, location, () -> operations(root, port, schemas, type[0]));
        types.put(typeName, type[0]);
      }
    }
    return types;
  }

  private static List<IMethodInfo> operations(Element root, Element port, List<XmlSchemaIndex> schemas, IType owner) {
    List<IMethodInfo> methods = new ArrayList<>();
    Element binding = named(root, "binding", port.getAttribute("binding"));
    Element portType = binding == null ? null : named(root, "portType", binding.getAttribute("type"));
    if (portType == null) {
      throw new IllegalStateException("Port " + port.getAttribute("name") + " has no binding and port type");
    }
    for (Element operation : XmlSchemaIndex.children(portType, "operation")) {
      List<IPropertyInfo> input = content(root, operation, "input", schemas);
      List<IPropertyInfo> output = content(root, operation, "output", schemas);
      IParameterInfo[] parameters = new IParameterInfo[input.size()];
      for (int i = 0; i < parameters.length; i++) {
        String name = input.get(i).getName();
        parameters[i] = new FeatureInfo.Parameter(owner, Character.toLowerCase(name.charAt(0)) + name.substring(1),
            input.get(i).getFeatureType(), null);
      }
      IType returnType = output.isEmpty() ? TypeSystem.get(void.class) : output.get(0).getFeatureType();
      if (output.size() > 1) {
        returnType = output.get(0).getOwnersType();
      }
      methods.add(new FeatureInfo.Method(owner, operation.getAttribute("name"), Modifier.PUBLIC, null, parameters, returnType, null));
    }
    return methods;
  }

  /** The properties of the element of the message of the operation's input or output. */
  private static List<IPropertyInfo> content(Element root, Element operation, String io, List<XmlSchemaIndex> schemas) {
    Element use = first(operation, io);
    Element message = use == null ? null : named(root, "message", use.getAttribute("message"));
    Element part = message == null ? null : first(message, "part");
    if (part == null || !part.hasAttribute("element")) {
      return new ArrayList<>();
    }
    String reference = part.getAttribute("element");
    String prefix = reference.contains(":") ? reference.substring(0, reference.indexOf(':')) : null;
    String namespace = part.lookupNamespaceURI(prefix);
    String local = reference.substring(reference.indexOf(':') + 1);
    for (XmlSchemaIndex schema : schemas) {
      if (schema.getTargetNamespace().equals(namespace == null ? "" : namespace)) {
        IType element = schema.find(local, "element");
        if (element != null) {
          IType content = element.getTypeInfo().getProperty("$TypeInstance").getFeatureType();
          return new ArrayList<>(content.getTypeInfo().getProperties());
        }
      }
    }
    throw new IllegalStateException("No schema of the WSDL document declares element " + reference);
  }

  private static Element named(Element root, String kind, String reference) {
    String local = reference.substring(reference.indexOf(':') + 1);
    for (Element element : XmlSchemaIndex.children(root, kind)) {
      if (element.getAttribute("name").equals(local)) {
        return element;
      }
    }
    return null;
  }

  private static Element first(Element parent, String localName) {
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && localName.equals(child.getLocalName())) {
        return (Element) child;
      }
    }
    return null;
  }
}
