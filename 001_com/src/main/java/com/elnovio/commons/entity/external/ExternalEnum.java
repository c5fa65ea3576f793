/*
 * Turns an enum type into an external class model. checkType rejects non-enum types.
 * compileProperties walks the declared properties: static properties that resolve to an enum value
 * go into the ordinal-sorted _values set, and other legal properties go to add; the Class property
 * and built-in enum properties are skipped, and invalid ones are recorded as illegal features.
 * shouldIncludeMethod drops Object methods and built-in enum methods. The ENUM_METHOD_NAMES set is
 * the first filter for both the property and the method checks. getInterfaceTypes swaps the
 * Comparable, Enum and IEnumValue interfaces for gw.pl.external.ExternalEnum.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.util.ArgCheck;
import gw.pl.util.Throw;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class ExternalEnum extends ExternalClass implements IExternalEnum {

  public static final String ENUM_TEMPLATE = "externalenum.gosu";

  /**
   * Filled only by compileProperties. The TreeSet orders entries with ExternalEnumValue.compareTo,
   * which compares ordinals, so two values with the same ordinal count as one entry.
   */
  private TreeSet<ExternalEnumValue> _values = new TreeSet<ExternalEnumValue>();
  private final static String ENUM_TOKEN = "enumtype";

  /**
   * Holds built-in enum member names, both method names and property display names with or without
   * a "get" prefix. Membership alone decides nothing: isBuiltInEnumProperty and isEnumMethod then
   * check the type or signature against java.lang.Enum.
   */
  private static final Set<String> ENUM_METHOD_NAMES = new HashSet<String>();

  static {
    ENUM_METHOD_NAMES.add("getName");
    ENUM_METHOD_NAMES.add("getCode");
    ENUM_METHOD_NAMES.add("getOrdinal");
    ENUM_METHOD_NAMES.add("getDisplayName");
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

  public ExternalEnum(IType type) {
    super(type);
  }

  @Override
  public String getTemplateName() {
    return ENUM_TEMPLATE;
  }

  @Override
  public String getToken() {
    return ENUM_TOKEN;
  }

  @Override
  public SortedSet<? extends ExternalEnumValue> getValues() {
    return _values;
  }


  @Override
  protected void checkType(IType type) {
    // A non-enum type throws IllegalArgumentException here. A null message from the conditional
    // means the check passes.
    Throw.illegalArgumentUnless(type.isEnum() ? null : "Attempted to create an ExternalEnum " +
            "with a non-enum type: " + type);
  }

  @Override
  protected boolean shouldIncludeMethod(IMethodInfo method) {
    return !TypeGraph.isObjectMethod(method)
    && !isEnumMethod(getType(), method);
  }


  @Override
  protected void compileProperties() {
    for (IPropertyInfo property : getDeclaredProperties(getType())) {
      if (ExternalEntityUtil.isLegalProperty(property)) {
        // The Class property is excluded by name even when it passes isLegalProperty.
        if (!"Class".equals(property.getName())) {
          if ((!isBuiltInEnumProperty(getType(), property))) {
            // Static properties typed as their own enum are the enum constants, so they become
            // values rather than ordinary properties.
            IEnumValue enumValue = getEnumValueIfAny(property);
            if (enumValue != null) {
              _values.add(new ExternalEnumValue(enumValue));

            }
            else {
              add(property);
            }
          }
        }
      }
      else if (ExternalEntityUtil.isInvalidProperty(property)) {
        addIllegalFeature(property);
      }
    }
  }

  /**
   * Returns null unless the property is static and its type equals its owner type. The value is
   * read with a null instance because the property is static. A Java Enum constant is mapped back
   * through its name() on the owner cast to IEnumType.
   */
  static IEnumValue getEnumValueIfAny(IPropertyInfo property) {
    IEnumValue result;
    if (property.isStatic()) {
      if ((property.getFeatureType()).equals(property.getOwnersType())) {
        Object value = property.getAccessor().getValue(null);
        // java enum constant versus IEnumValue
        if (value instanceof Enum) {
          result = ((IEnumType) property.getOwnersType()).getEnumValue(((Enum) value).name());
        }
        else if (value instanceof IEnumValue) {
          result = (IEnumValue) value;
        }
        else {
          result = null;
        }
      }
      else {
        result = null;
      }
    }
    else {
      result = null;
    }
    return result;
  }

  protected static boolean isBuiltInEnumProperty(IType enumType, IPropertyInfo property) {
    ArgCheck.nonNull(property, "property");

    String propName = property.getDisplayName();
    String getPropName = "get" + propName;
    // Example: for display name "Code" both "Code" and "getCode" are looked up, and "getCode" is
    // in the set, so the type checks below run.
    if (ENUM_METHOD_NAMES.contains(propName) || ENUM_METHOD_NAMES.contains(getPropName)) {
      IType propType = property.getFeatureType();
      // AllValues counts as built-in only when its type is List parameterized with this enum type.
      if (propName.equals("AllValues") && (propType.equals(JavaTypes.LIST().getParameterizedType(enumType)))) {
        return true;
      }
      // Otherwise the property is built-in only if java.lang.Enum itself has a property with that
      // name or its get-prefixed form.
      IPropertyInfo prop = TypeSystem.get(Enum.class).getTypeInfo().getProperty(propName);
      IPropertyInfo getProp = TypeSystem.get(Enum.class).getTypeInfo().getProperty(getPropName);
      if (prop != null || getProp != null) {
        return true;
      }
    }

    return false;
  }

  /**
   * Whether the method is one of the built-in enum methods.
   */
  protected static boolean isEnumMethod(IType type, IMethodInfo method) {
    String methodName = method.getDisplayName();
    if (ENUM_METHOD_NAMES.contains(methodName)) {
      IParameterInfo[] methodParams = method.getParameters();
      // compareTo, valueOf and values are recognised by their exact signatures rather than by a
      // lookup on Enum.
      if (method.getDisplayName().equals("compareTo") && methodParams.length == 1 &&
              (methodParams[0].getFeatureType().equals(type))) {
        return true;
      }
      else if (method.getDisplayName().equals("valueOf") && ((methodParams.length == 2 &&
              methodParams[0].getFeatureType().getName().contains("java.lang.Class") &&
              (methodParams[1].getFeatureType().equals(JavaTypes.STRING()))) || (methodParams.length ==
              1 && (methodParams[0].getFeatureType().equals(JavaTypes.STRING()))))) {
        return true;
      }
      else if (method.getDisplayName().equals("values") && methodParams.length == 0) {
        return true;
      }
      else {
        // For any other listed name, the method is built-in only if Enum declares a method with
        // the same name and parameter types.
        IType[] paramTypes = new IType[methodParams.length];
        for (int i = 0; i < methodParams.length; i++) {
          paramTypes[i] = methodParams[i].getFeatureType();
        }
        IMethodInfo enumMethod = TypeSystem.get(Enum.class).getTypeInfo().getMethod(methodName, paramTypes);
        return enumMethod != null;
      }
    }
    else {
      return false;
    }
  }

  @Override
  protected Set<IType> getInterfaceTypes() {
    // Works on a copy so the set returned by the superclass is left unchanged.
    Set<IType> ifaces = new HashSet<IType>(super.getInterfaceTypes());
    ifaces.remove(JavaTypes.COMPARABLE().getParameterizedType(getType()));
    ifaces.remove(TypeSystem.get(Enum.class).getParameterizedType(getType()));
    ifaces.remove(TypeSystem.get(IEnumValue.class));
    ifaces.add(TypeSystem.get(gw.pl.external.ExternalEnum.class));
    return ifaces;
  }
}
