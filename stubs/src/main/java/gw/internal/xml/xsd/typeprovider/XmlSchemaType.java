// Stands in for the platform's XML types: the types a schema's global elements, complex types
// (named, or anonymous inside an element), enumerated simple types and global attributes define. Their
// members come from the schema: an element type has the static $QNAME of its element and its
// $TypeInstance; a type instance type has a property per child element and attribute (a List for a
// repeated element) and, with simple content, a $Value and a constructor taking it; element types
// also have their content's properties; a WSDL port type has the static ADDRESS of its port and a
// method for each operation. No XML is run through these types: reading or setting an
// instance property is refused.
package gw.internal.xml.xsd.typeprovider;

import gw.internal.gosu.parser.AbstractType;
import gw.internal.gosu.parser.FeatureInfo;
import gw.internal.gosu.parser.TypeInfo;
import gw.internal.xml.SchemaIndex;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.xml.XmlElement;

import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import javax.lang.model.SourceVersion;
import javax.xml.namespace.QName;

public abstract class XmlSchemaType extends AbstractType implements IXmlType, IXmlTypeData {
  private final long _fingerprint;
  private final Supplier<IType> _supertype;
  private List<IPropertyInfo> _properties;
  private ITypeInfo _typeInfo;

  XmlSchemaType(String name, XmlSchemaResourceTypeLoaderBase<?> loader, long fingerprint, Supplier<IType> supertype) {
    super(name, loader);
    _fingerprint = fingerprint;
    _supertype = supertype;
  }

  @Override
  public IType getSupertype() {
    return _supertype.get();
  }

  @Override
  public long getFingerprint() {
    return _fingerprint;
  }

  /** The properties this type declares, read from the schema once. */
  protected abstract List<IPropertyInfo> readProperties();

  @Override
  public synchronized List<IPropertyInfo> getDeclaredProperties() {
    if (_properties == null) {
      _properties = readProperties();
    }
    return new ArrayList<>(_properties);
  }

  @Override
  public List<IConstructorInfo> getDeclaredConstructors() {
    return new ArrayList<>();
  }

  /** The methods the type declares: none but a WSDL port's operations. */
  protected List<IMethodInfo> getDeclaredMethods() {
    return Collections.emptyList();
  }

  @Override
  public synchronized ITypeInfo getTypeInfo() {
    if (_typeInfo == null) {
      List<IPropertyInfo> properties = getDeclaredProperties();
      if (getSupertype() instanceof IXmlType) {
        for (IPropertyInfo inherited : getSupertype().getTypeInfo().getProperties()) {
          if (properties.stream().noneMatch(own -> own.getName().equals(inherited.getName()))) {
            properties.add(inherited);
          }
        }
      }
      _typeInfo = new TypeInfo(getDeclaredMethods(), getDeclaredConstructors(), properties, null, type -> false);
    }
    return _typeInfo;
  }

  /** A property of an XML type. */
  static class Property extends FeatureInfo.Property {
    private final Object _staticValue;

    /** An instance property. */
    Property(IType owner, String name, IType type, boolean writable) {
      super(owner, name, Modifier.PUBLIC, null, type, true, writable);
      _staticValue = null;
    }

    /** A static, read-only property of that value. */
    Property(IType owner, String name, Object value) {
      super(owner, name, Modifier.PUBLIC | Modifier.STATIC, null, TypeSystem.get(value.getClass()), true, false);
      _staticValue = value;
    }

    @Override
    public IPropertyAccessor getAccessor() {
      return new IPropertyAccessor() {
        @Override
        public Object getValue(Object ctx) {
          if (isStatic()) {
            return _staticValue;
          }
          throw new UnsupportedOperationException("No XML instance of " + getOwnersType() + " is made here");
        }

        @Override
        public void setValue(Object ctx, Object value) {
          throw new UnsupportedOperationException("No XML instance of " + getOwnersType() + " is made here");
        }
      };
    }
  }

  /** The type of a global element. */
  static class ElementType extends XmlSchemaType implements IXmlSchemaElementTypeData {
    private final QName _qname;
    private final SchemaIndex _schemaIndex;
    private final Supplier<IType> _typeInstance;

    ElementType(String name, XmlSchemaResourceTypeLoaderBase<?> loader, long fingerprint, QName qname,
                SchemaIndex schemaIndex, Supplier<IType> typeInstance) {
      super(name, loader, fingerprint, () -> TypeSystem.get(XmlElement.class));
      _qname = qname;
      _schemaIndex = schemaIndex;
      _typeInstance = typeInstance;
    }

    @Override
    public QName getQName() {
      return _qname;
    }

    @Override
    public SchemaIndex getSchemaIndex() {
      return _schemaIndex;
    }

    @Override
    protected List<IPropertyInfo> readProperties() {
      List<IPropertyInfo> properties = new ArrayList<>();
      properties.add(new Property(this, "$QNAME", _qname));
      IType typeInstance = _typeInstance.get();
      properties.add(new Property(this, "$TypeInstance", typeInstance, true));
      for (IPropertyInfo content : typeInstance.getTypeInfo().getProperties()) {
        properties.add(new Property(this, content.getName(), content.getFeatureType(), content.isWritable()));
      }
      return properties;
    }
  }

  /** The type instance type of a complex type, or of the built-in xs:anyType. */
  static class TypeInstanceType extends XmlSchemaType implements IXmlSchemaTypeInstanceTypeData {
    private final Supplier<List<IPropertyInfo>> _content;
    private final Supplier<IType> _valueType;

    TypeInstanceType(String name, XmlSchemaResourceTypeLoaderBase<?> loader, long fingerprint, Supplier<IType> supertype,
                     Supplier<List<IPropertyInfo>> content, Supplier<IType> valueType) {
      super(name, loader, fingerprint, supertype);
      _content = content;
      _valueType = valueType;
    }

    @Override
    protected List<IPropertyInfo> readProperties() {
      return _content.get();
    }

    @Override
    public List<IConstructorInfo> getDeclaredConstructors() {
      List<IConstructorInfo> constructors = new ArrayList<>();
      constructors.add(new FeatureInfo.Constructor(this, Modifier.PUBLIC, null, new IParameterInfo[0]));
      IType valueType = _valueType.get();
      if (valueType != null) {
        constructors.add(new FeatureInfo.Constructor(this, Modifier.PUBLIC, null,
            new IParameterInfo[]{new FeatureInfo.Parameter(this, "value", valueType, null)}));
      }
      return constructors;
    }
  }

  /** The type of a port of a WSDL document: its address, and a method for each operation. */
  static class PortType extends XmlSchemaType implements IWsdlPortTypeData {
    private final URI _address;
    private final Supplier<List<IMethodInfo>> _operations;
    private List<IMethodInfo> _methods;

    PortType(String name, XmlSchemaResourceTypeLoaderBase<?> loader, long fingerprint, URI address,
             Supplier<List<IMethodInfo>> operations) {
      super(name, loader, fingerprint, () -> TypeSystem.get(Object.class));
      _address = address;
      _operations = operations;
    }

    @Override
    protected List<IPropertyInfo> readProperties() {
      return new ArrayList<>(Collections.singletonList(new Property(this, "ADDRESS", _address)));
    }

    @Override
    protected synchronized List<IMethodInfo> getDeclaredMethods() {
      if (_methods == null) {
        _methods = _operations.get();
      }
      return _methods;
    }
  }

  /** The type of a global attribute. */
  static class AttributeType extends XmlSchemaType implements IXmlSchemaAttributeTypeData {
    private final QName _qname;

    AttributeType(String name, XmlSchemaResourceTypeLoaderBase<?> loader, long fingerprint, QName qname) {
      super(name, loader, fingerprint, () -> TypeSystem.get(Object.class));
      _qname = qname;
    }

    @Override
    protected List<IPropertyInfo> readProperties() {
      return new ArrayList<>(Collections.singletonList(new Property(this, "$QNAME", _qname)));
    }
  }

  /**
   * The type of an enumerated simple type: a value for each enumeration facet, its code the value fit
   * for a Java name ("in-progress" gives in_progress, "new" _new).
   */
  static class EnumerationType extends XmlSchemaType implements IXmlSchemaEnumerationTypeData {
    private final List<IEnumValue> _values = new ArrayList<>();

    EnumerationType(String name, XmlSchemaResourceTypeLoaderBase<?> loader, long fingerprint, List<String> values) {
      super(name, loader, fingerprint, () -> TypeSystem.get(Object.class));
      for (String value : values) {
        String code = value.replaceAll("[^A-Za-z0-9_]", "_");
        boolean unfit = code.isEmpty() || Character.isDigit(code.charAt(0)) || SourceVersion.isKeyword(code);
        String fitCode = unfit ? "_" + code : code;
        _values.add(new IEnumValue() {
          @Override
          public String getCode() {
            return fitCode;
          }

          @Override
          public Object getValue() {
            return value;
          }
        });
      }
    }

    @Override
    public boolean isEnum() {
      return true;
    }

    @Override
    public List<IEnumValue> getEnumValues() {
      return Collections.unmodifiableList(_values);
    }

    @Override
    protected List<IPropertyInfo> readProperties() {
      return new ArrayList<>();
    }
  }
}
