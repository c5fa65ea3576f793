package com.elnovio.commons.entity.external;

import com.elnovio.util.ArgCheck;
import com.elnovio.util.Throw;

import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * External enum template.
 */
public class ExternalEnum extends ExternalClass implements IExternalEnum {

  /**
   * The name of the template file.
   */
  public static final String ENUM_TEMPLATE = "externalenum.gosu";

  /** The token used in the template for the type symbol. */
  private static final String ENUM_TOKEN = "enumtype";

  /** Names of the static methods and properties in enum types. */
  private static final Set<String> ENUM_METHOD_NAMES = new HashSet<String>();
  static {
    // This lists both getter names and bare property names, because isBuiltInEnumProperty looks up
    // a property name and its "get" form. Membership is only a first filter. The checks below
    // still compare against Enum and gw.lang.AbstractEnum.
    ENUM_METHOD_NAMES.add("getName");
    ENUM_METHOD_NAMES.add("getCode");
    ENUM_METHOD_NAMES.add("getOrdinal");
    ENUM_METHOD_NAMES.add("getValue");
    ENUM_METHOD_NAMES.add("compareTo");
    ENUM_METHOD_NAMES.add("valueOf");
    ENUM_METHOD_NAMES.add("getAllValues");
    ENUM_METHOD_NAMES.add("@Name");
    ENUM_METHOD_NAMES.add("@DisplayName");
    ENUM_METHOD_NAMES.add("@Code");
    ENUM_METHOD_NAMES.add("@Ordinal");
    ENUM_METHOD_NAMES.add("@Value");
    ENUM_METHOD_NAMES.add("@AllValue");
    ENUM_METHOD_NAMES.add("compareTo");
    ENUM_METHOD_NAMES.add("valueOf");
    ENUM_METHOD_NAMES.add("getAllValues");
    ENUM_METHOD_NAMES.add("getDisplayName");
    ENUM_METHOD_NAMES.add("DisplayName");
    ENUM_METHOD_NAMES.add("values");
    ENUM_METHOD_NAMES.add("name");
    ENUM_METHOD_NAMES.add("ordinal");
    ENUM_METHOD_NAMES.add("getDeclaringClass");
  }

  /** Fields for the enum values. */
  private TreeSet<ExternalEnumValue> _values = new TreeSet<ExternalEnumValue>();

  /**
   * Creates an external enum template.
   *
   * @param type the enum type.
   */
  public ExternalEnum(IType type) {
    super(type);
  }

  /**
   * Returns the template name.
   *
   * @return the template name.
   */
  @Override
  public String getTemplateName() {
    return ENUM_TEMPLATE;
  }

  /**
   * Returns the token string for the type symbol.
   *
   * @return the token string for the type symbol.
   */
  @Override
  public String getToken() {
    return ENUM_TOKEN;
  }

  /**
   * Returns the enumeration values used in the template.
   *
   * @return the enumeration values used in the template.
   */
  @Override
  public SortedSet<? extends ExternalEnumValue> getValues() {
    // The live set is returned, not a copy.
    return _values;
  }

  /** {@inheritDoc} */
  @Override
  protected void checkType(IType type) {
    String errMsg = (type.isEnum() ? null : "Attempted to create an ExternalEnum with a non-enum type: " +
                     type);
    Throw.illegalArgumentUnless(errMsg);
  }

  /**
   * Returns true if the specified method should be written to the generated file.
   * Object methods and built-in enum methods are skipped.
   *
   * @param method the method to check.
   * @return true if the method should be written and false if it should be skipped.
   */
  @Override
  protected boolean shouldIncludeMethod(IMethodInfo method) {
    return !TypeGraph.isObjectMethod(method) && !isEnumMethod(getType(), method);
  }

  /**
   * Constructs the property fields and getters.
   */
  @Override
  protected void compileProperties() {
    for (IPropertyInfo property : getDeclaredProperties(getType())) {
      if (ExternalEntityUtil.isLegalProperty(property)) {
        String propName = property.getName();
        // "Class" and built-in enum properties are skipped before the value check, so they never
        // become values or fields.
        if ("Class".equals(propName) || isBuiltInEnumProperty(getType(), property)) {
          // don't add these
          continue;
        }
        // Static properties holding an enum value become template values. All other legal
        // properties become ordinary fields.
        IEnumValue enumValue = getEnumValueIfAny(property);
        if (enumValue != null) {
          // The TreeSet keeps values sorted and does not add one that compares equal to a value
          // already held.
          _values.add(new ExternalEnumValue(enumValue));
        } else {
          add(property);
        }
      } else if (ExternalEntityUtil.isInvalidProperty(property)) {
        // Properties that would be visible but fail the legality checks are recorded as illegal
        // features instead of being dropped.
        addIllegalFeature(property);
      }
    }
  }

  /**
   * Returns the enum value held by a static property whose type is its owner's type, or null
   * if the property holds no enum value.
   */
  static IEnumValue getEnumValueIfAny(IPropertyInfo property) {
    if (property.isStatic() && property.getFeatureType().equals(property.getOwnersType()) ) {
      // The static value is read with a null receiver. A Java Enum constant is looked up by name
      // on the owner type, so callers get an IEnumValue either way.
      Object value = property.getAccessor().getValue(null);
      if (value instanceof Enum) {
        return ((IEnumType) property.getOwnersType()).getEnumValue(((Enum) value).name());
      } else if (value instanceof IEnumValue) {
        return (IEnumValue) value;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Returns true if the property is special to the enum implementation (and thus should not be represented in the external entity API).
   *
   * @param enumType the enumeration type.
   * @param property the property.
   *
   * @return true for a special property.
   */
  protected static boolean isBuiltInEnumProperty(IType enumType, IPropertyInfo property) {
    ArgCheck.nonNull(property, "property");

    String propName = property.getDisplayName();
    String getPropName = "get" + propName;

    if (ENUM_METHOD_NAMES.contains(propName) || ENUM_METHOD_NAMES.contains(getPropName)) {
      IType propType = property.getFeatureType();
      // A static AllValues property typed as a List of this enum is built in even when neither
      // base type declares it.
      if (propName.equals("AllValues") && propType.equals(IJavaType.LIST.getParameterizedType(enumType))) {
        return true;
      }

      // Otherwise the name is built in only if Enum or gw.lang.AbstractEnum declares the property
      // or its getter.
      IPropertyInfo prop = TypeSystem.get(Enum.class).getTypeInfo().getProperty(propName);
      IPropertyInfo getProp = TypeSystem.get(Enum.class).getTypeInfo().getProperty(getPropName);
      IPropertyInfo gsProp = TypeSystem.getByFullName("gw.lang.AbstractEnum").getTypeInfo().getProperty(propName);
      IPropertyInfo gsGetProp = TypeSystem.getByFullName("gw.lang.AbstractEnum").getTypeInfo().getProperty(
          getPropName);

      return prop != null || getProp != null || gsProp != null || gsGetProp != null;
    }
    return false;
  }

  /**
   * Returns true if the method is special to the enum implementation (and thus should not be represented in the external entity API).
   *
   * @param type the enumeration type.
   * @param method the method.
   *
   * @return true for a special method.
   */
  protected static boolean isEnumMethod(IType type, IMethodInfo method) {
    String methodName = method.getDisplayName();

    if (ENUM_METHOD_NAMES.contains(methodName)) {
      IParameterInfo[] methodParams = method.getParameters();

      // compareTo counts only when its single parameter is this enum type.
      if (method.getDisplayName().equals("compareTo")
          && methodParams.length == 1
          && methodParams[0].getFeatureType().equals(type)) {
        return true;
      }

      if ((method.getDisplayName().equals("valueOf")
          && methodParams.length == 2 && methodParams[0].getFeatureType().getName().contains("java.lang.Class")
          && methodParams[1].getFeatureType().equals(IJavaType.STRING))
          || (method.getDisplayName().equals("valueOf") && methodParams.length == 1
          && methodParams[0].getFeatureType().equals(IJavaType.STRING))) {
        return true;
      }

      if (method.getDisplayName().equals("values") && methodParams.length == 0) {
        return true;
      }

      IType[] paramTypes = new IType[methodParams.length];
      for (int i = 0; i < methodParams.length; i++) {
        paramTypes[i] = methodParams[i].getFeatureType();
      }

      // Remaining names count only when Enum or gw.lang.AbstractEnum has a method with exactly
      // these parameter types. An overload with other parameters is kept.
      IMethodInfo enumMethod = TypeSystem.get(Enum.class).getTypeInfo().getMethod(methodName, paramTypes);
      IMethodInfo gsEnumMethod = TypeSystem.getByFullName("gw.lang.AbstractEnum").getTypeInfo().getMethod(
          methodName, paramTypes);

      return enumMethod != null || gsEnumMethod != null;
    }

    return false;
  }

  /**
   * {@inheritDoc}
   *
   * For enums, don't implement Comparable<?> or Enum<?> directly; the external enum interface is added instead.
   */
  @Override
  protected Set<IType> getInterfaceTypes() {
    Set<IType> ifaces = new HashSet<IType>(super.getInterfaceTypes());
    // Each base interface is removed in its form parameterized on this enum type. The fully
    // qualified com.elnovio.external.ExternalEnum is added in their place.
    ifaces.remove(IJavaType.COMPARABLE.getParameterizedType(getType()));
    ifaces.remove(TypeSystem.get(Enum.class).getParameterizedType(getType()));
    ifaces.remove(TypeSystem.getByFullName("gw.lang.AbstractEnum").getParameterizedType(getType()));
    ifaces.add(TypeSystem.get(com.elnovio.external.ExternalEnum.class));
    return ifaces;
  }
}
