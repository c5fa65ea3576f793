// Stands in for the platform's WSDL writer of WS-I web services: the WSDL 1.1 document (SOAP 1.1,
// document/literal wrapped) of a Gosu class annotated @WsiWebService. Each public function the class
// declares is an operation, with a request element named after it holding its parameters and a
// response element "<name>Response" holding its "return" value. Parameter and return types map to
// XML Schema: Java's simple types to the built-in ones, arrays to repeated elements, Java enums to
// enumerations, Gosu classes to complex types of their public properties, and elements of the
// modules' schemas (see gw.internal.xml.xsd.typeprovider) to those elements, imported from their
// schema. A type with no XML form is an error (see XmlMarshaller.checkWebservice).
package gw.internal.xml.ws.server;

import gw.internal.xml.SchemaIndex;
import gw.internal.xml.xsd.typeprovider.IXmlSchemaElementTypeData;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.java.IJavaType;
import gw.xml.XmlElement;
import gw.xsd.w3c.wsdl.Definitions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class WsiUtilities {
  static final String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
  static final String XS = XMLConstants.W3C_XML_SCHEMA_NS_URI;
  private static final Map<String, String> SIMPLE_TYPES = new HashMap<>();

  static {
    String[][] types = {{"java.lang.String", "string"}, {"char", "string"}, {"java.lang.Character", "string"},
        {"boolean", "boolean"}, {"java.lang.Boolean", "boolean"}, {"byte", "byte"}, {"java.lang.Byte", "byte"},
        {"short", "short"}, {"java.lang.Short", "short"}, {"int", "int"}, {"java.lang.Integer", "int"},
        {"long", "long"}, {"java.lang.Long", "long"}, {"float", "float"}, {"java.lang.Float", "float"},
        {"double", "double"}, {"java.lang.Double", "double"}, {"java.math.BigDecimal", "decimal"},
        {"java.math.BigInteger", "integer"}, {"java.util.Date", "dateTime"}, {"java.util.Calendar", "dateTime"},
        {"java.net.URI", "anyURI"}, {"byte[]", "base64Binary"}};
    for (String[] type : types) {
      SIMPLE_TYPES.put(type[0], type[1]);
    }
  }

  private WsiUtilities() {
  }

  /** The target namespace of a web service: made from its full name. */
  public static String getTargetNamespace(IType type) {
    return "http://elnovio.com/ws/" + type.getName().replace('.', '/');
  }

  /**
   * The WSDL of the web service, its port at the address given; xsdRootUrl leads from the WSDL's
   * place to the root the imported schemas are placed under by their module path.
   */
  public static WsiServiceInfo generateWsdl(IType type, String address, String xsdRootUrl) {
    Builder builder = new Builder(type, xsdRootUrl);
    builder.build(address);
    if (!builder._errors.isEmpty()) {
      throw new IllegalArgumentException("Web service " + type.getName() + " has errors:\n  " + String.join("\n  ", builder._errors));
    }
    return new WsiServiceInfo(new Definitions(builder._definitions), new XmlElement(builder._schema), builder._schemas);
  }

  /** The errors that keep the web service from having a WSDL; empty when it has one. */
  static List<String> check(IType type) {
    Builder builder = new Builder(type, "");
    builder.build("local:///" + type.getName().replace('.', '/'));
    return builder._errors;
  }

  /** The errors that keep a class from having an XML form (a complex type of its properties). */
  public static List<String> checkExportable(IType type) {
    Builder builder = new Builder(type, "");
    builder._schema = builder.xs("schema");
    builder.typeName(type, type.getName());
    return builder._errors;
  }

  /** The operations of a web service: the public, non-static functions it declares. */
  static List<IMethodInfo> getOperations(IType type) {
    List<IMethodInfo> operations = new ArrayList<>();
    for (IMethodInfo method : type.getTypeInfo().getMethods()) {
      if (method.getOwnersType() == type && method.isPublic() && !method.isStatic()) {
        operations.add(method);
      }
    }
    return operations;
  }

  private static class Builder {
    private final IType _service;
    private final String _xsdRootUrl;
    private final String _namespace;
    private final Document _doc;
    private final List<String> _errors = new ArrayList<>();
    private final Set<SchemaIndex> _schemas = new LinkedHashSet<>();
    private final Map<IType, String> _complexTypes = new HashMap<>();
    private final Map<String, String> _importedPrefixes = new HashMap<>();
    private Element _definitions;
    private Element _schema;

    Builder(IType service, String xsdRootUrl) {
      _service = service;
      _xsdRootUrl = xsdRootUrl;
      _namespace = getTargetNamespace(service);
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        _doc = factory.newDocumentBuilder().newDocument();
      } catch (ParserConfigurationException e) {
        throw new IllegalStateException(e);
      }
    }

    void build(String address) {
      String name = _service.getRelativeName();
      _definitions = wsdl("definitions");
      _doc.appendChild(_definitions);
      _definitions.setAttribute("name", name);
      _definitions.setAttribute("targetNamespace", _namespace);
      _definitions.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:tns", _namespace);
      _definitions.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:soap", SOAP_NS);
      _definitions.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xs", XS);
      Element types = append(_definitions, wsdl("types"));
      _schema = append(types, xs("schema"));
      _schema.setAttribute("targetNamespace", _namespace);
      _schema.setAttribute("elementFormDefault", "qualified");

      List<IMethodInfo> operations = getOperations(_service);
      Set<String> names = new LinkedHashSet<>();
      for (IMethodInfo operation : operations) {
        if (!names.add(operation.getDisplayName())) {
          _errors.add(name + "." + operation.getDisplayName() + ": operation names must be unique, this one is overloaded");
        }
      }
      Element portType = wsdl("portType");
      portType.setAttribute("name", name + "PortType");
      Element binding = wsdl("binding");
      binding.setAttribute("name", name + "SoapBinding");
      binding.setAttribute("type", "tns:" + name + "PortType");
      Element soapBinding = append(binding, soap("binding"));
      soapBinding.setAttribute("style", "document");
      soapBinding.setAttribute("transport", "http://schemas.xmlsoap.org/soap/http");
      for (IMethodInfo operation : operations) {
        String op = operation.getDisplayName();
        Element request = wrapper(op);
        for (IParameterInfo parameter : operation.getParameters()) {
          element(request, parameter.getName(), parameter.getFeatureType(), name + "." + op + ": parameter " + parameter.getName());
        }
        Element response = wrapper(op + "Response");
        if (!operation.getReturnType().getName().equals("void")) {
          element(response, "return", operation.getReturnType(), name + "." + op + ": return value");
        }
        Element port = append(portType, wsdl("operation"));
        port.setAttribute("name", op);
        Element bound = append(binding, wsdl("operation"));
        bound.setAttribute("name", op);
        append(bound, soap("operation")).setAttribute("soapAction", "");
        for (String[] io : new String[][]{{"input", op}, {"output", op + "Response"}}) {
          Element message = append(_definitions, wsdl("message"));
          message.setAttribute("name", io[1]);
          Element part = append(message, wsdl("part"));
          part.setAttribute("name", "parameters");
          part.setAttribute("element", "tns:" + io[1]);
          append(port, wsdl(io[0])).setAttribute("message", "tns:" + io[1]);
          append(append(bound, wsdl(io[0])), soap("body")).setAttribute("use", "literal");
        }
      }
      _definitions.appendChild(portType);
      _definitions.appendChild(binding);
      Element service = append(_definitions, wsdl("service"));
      service.setAttribute("name", name);
      Element port = append(service, wsdl("port"));
      port.setAttribute("name", name + "SoapPort");
      port.setAttribute("binding", "tns:" + name + "SoapBinding");
      append(port, soap("address")).setAttribute("location", address);
    }

    /** A global element of an anonymous complex type; its sequence, to which the caller adds. */
    private Element wrapper(String name) {
      Element element = append(_schema, xs("element"));
      element.setAttribute("name", name);
      return append(append(element, xs("complexType")), xs("sequence"));
    }

    /** A local element of that type in the sequence; where says what it is in error messages. */
    private void element(Element sequence, String name, IType type, String where) {
      Element element = append(sequence, xs("element"));
      if (type.isArray() && !type.getName().equals("byte[]")) {
        element.setAttribute("minOccurs", "0");
        element.setAttribute("maxOccurs", "unbounded");
        type = type.getComponentType();
      } else if (!type.isPrimitive()) {
        element.setAttribute("minOccurs", "0");
      }
      if (type instanceof IXmlSchemaElementTypeData) {
        IXmlSchemaElementTypeData xmlType = (IXmlSchemaElementTypeData) type;
        element.setAttribute("ref", importPrefix(xmlType) + ":" + xmlType.getQName().getLocalPart());
        return;
      }
      element.setAttribute("name", name);
      String typeName = typeName(type, where);
      if (typeName != null) {
        element.setAttribute("type", typeName);
      }
    }

    /** The qualified name of the schema type of a type; null, with an error, when it has none. */
    private String typeName(IType type, String where) {
      String simple = SIMPLE_TYPES.get(type.getName());
      if (simple != null) {
        return "xs:" + simple;
      }
      if (_complexTypes.containsKey(type)) {
        return _complexTypes.get(type);
      }
      String qualified = "tns:" + type.getRelativeName();
      if (_complexTypes.containsValue(qualified)) {
        qualified = "tns:" + type.getName().replace('.', '_');
      }
      if (type instanceof IJavaType && ((IJavaType) type).getBackingClass().isEnum()) {
        _complexTypes.put(type, qualified);
        Element simpleType = append(_schema, xs("simpleType"));
        simpleType.setAttribute("name", qualified.substring(4));
        Element restriction = append(simpleType, xs("restriction"));
        restriction.setAttribute("base", "xs:string");
        for (Object constant : ((IJavaType) type).getBackingClass().getEnumConstants()) {
          append(restriction, xs("enumeration")).setAttribute("value", ((Enum<?>) constant).name());
        }
        return qualified;
      }
      if (type instanceof IGosuClass && !type.isEnum()) {
        _complexTypes.put(type, qualified);
        Element complexType = append(_schema, xs("complexType"));
        complexType.setAttribute("name", qualified.substring(4));
        Element sequence = append(complexType, xs("sequence"));
        for (IPropertyInfo property : type.getTypeInfo().getProperties()) {
          if (!property.isStatic() && property.isPublic() && property.getOwnersType() instanceof IGosuClass) {
            element(sequence, property.getName(), property.getFeatureType(), type.getName() + "." + property.getName());
          }
        }
        return qualified;
      }
      _errors.add(where + " has type " + type.getName() + ", which has no XML form");
      return null;
    }

    /** The prefix of the schema of an element type, imported once with its location. */
    private String importPrefix(IXmlSchemaElementTypeData type) {
      String namespace = type.getQName().getNamespaceURI();
      String prefix = _importedPrefixes.get(namespace);
      if (prefix == null) {
        prefix = "ns" + _importedPrefixes.size();
        _importedPrefixes.put(namespace, prefix);
        _definitions.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, namespace);
        SchemaIndex index = type.getSchemaIndex();
        _schemas.add(index);
        Element anImport = xs("import");
        anImport.setAttribute("namespace", namespace);
        anImport.setAttribute("schemaLocation", _xsdRootUrl + index.getSchemaResource().getRelativeUri());
        _schema.insertBefore(anImport, _schema.getFirstChild());
      }
      return prefix;
    }

    private Element wsdl(String name) {
      return _doc.createElementNS(Definitions.NAMESPACE, "wsdl:" + name);
    }

    private Element soap(String name) {
      return _doc.createElementNS(SOAP_NS, "soap:" + name);
    }

    private Element xs(String name) {
      return _doc.createElementNS(XS, "xs:" + name);
    }

    private static Element append(Element parent, Element child) {
      parent.appendChild(child);
      return child;
    }
  }
}
