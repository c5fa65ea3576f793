package com.elnovio.commons.entity.external;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.system.entity.external.ExternalClassName;
import com.elnovio.pl.system.entity.external.ExternalClassResolver;
import com.elnovio.pl.system.entity.external.ExternalClassResolverImpl;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Throw;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeVariableType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.gs.IGosuMethodInfo;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Utility methods for use while generating external classes.
 */
public class ExternalEntityUtil {
  /**
   * This is null until setWriter is called, and getWriter returns whatever was last set.
   */
  private static ExternalClassWriter _writer;

  private static ExternalClassResolver _resolver;
  static {
    // One resolver is shared by every static method here for mapping types to external class
    // names.
    _resolver = new ExternalClassResolverImpl();
  }

  private static final String JAVA_IDENTIFIER_REGEX = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*";
  /**
   * This matches dotted names only. "a.b.Foo" is a candidate link, while a bare "Foo" or "#method"
   * is left alone.
   */
  private static final Pattern JAVADOC_CLASS_REFERENCE_PATTERN = Pattern.compile(JAVA_IDENTIFIER_REGEX +
    "(\\." + JAVA_IDENTIFIER_REGEX + ")+");

  /**
   * Perform basic transformations on the java doc comment for a type feature.  These include removing
   * the "@scriptable-all" tag, changing "#TC_" references to "#", and converting @link tokens to point
   * to the external entity API.
   * 
   * @param doc java doc comment
   * 
   * @return the converted java doc comment
   */
  public static String convertJavaDoc(String doc) {
    // Null and empty docs are returned unchanged. The tag removal and the "#TC_" rewrite run
    // before link conversion, so the link pass sees the cleaned text.
    if (doc != null && doc.length() != 0) {
      doc = StringUtils.remove(doc, "@scriptable-all");
      doc = StringUtils.replace(doc, "#TC_", "#");
      doc = convertLinks(doc);
    }
    return doc;
  }

  /**
   * Returns the package for the type.
   *
   * @param type the type.
   *
   * @return the package for the type.
   */
  public static String getPackage(IType type) {
    ArgCheck.nonNull(type, "type");
    String errMsg = (type.isPrimitive() ? "Cannot get the package for a primitive type" : null);
    Throw.illegalArgumentUnless(errMsg);

    // Example: the external name "a.b.Foo" gives the package "a.b". A name with no dot fails the
    // state check below instead of yielding an empty package.
    String fullName = _resolver.getExternalClassName(type).get(type);
    
    int index = fullName.lastIndexOf(".");

    errMsg =
        (index == -1
            ? "Cannot get the external package for the type " + type + " it appears that the fully qualified name "
                    + fullName + " is not valid."
            : null);
    Throw.illegalStateUnless(errMsg);

    return fullName.substring(0, index);
  }

  /**
   * Returns the name of the type using the product code prefix.
   *
   * @param type the type for which to return the name.
   * @param rawTypeOnly whether or not to leave off the type parameters of a generic type.
   *
   * @return the name of the type using the product code prefix.
   */
  public static String getName(IType type, boolean rawTypeOnly) {
    ArgCheck.nonNull(type, "type");
    // Type variables are written by their own name, such as "T", without being resolved.
    if (type instanceof ITypeVariableType) {
      return type.getName();
    } else if (type.isArray()) {
      // Each array dimension recurses once, so a two-dimensional array of Foo becomes "Foo[][]".
      return getName(type.getComponentType(), rawTypeOnly) + "[]";
    } else if (type.isParameterizedType()) {
      // With rawTypeOnly false, a list of String becomes the generic's external name plus "<", the
      // String name and ">". With rawTypeOnly true the arguments are dropped. Arguments recurse
      // with the same flag.
      IType genericType = TypeSystem.getPureGenericType(type);
      String retValue = getName(genericType, rawTypeOnly); 
      if (!rawTypeOnly) {
        retValue += "<";
        boolean first = true;
        for (IType typeParameter : type.getTypeParameters()) {
          if (!first) {
            retValue += ", ";
          }
          retValue += getName(typeParameter, rawTypeOnly);
          first = false;
        }
        retValue += ">";
      }
      return retValue;
    }
    return _resolver.getExternalClassName(type).get(type);
  }

  /**
   * Get generic type variables.
   *
   * @param type the type to process
   *
   * @return generic type variables.
   * @throws IllegalArgumentException if the provided type is null or isn't generic
   */
  public static String getGenericTypeVariables(IType type)
    throws IllegalArgumentException
  {
    ArgCheck.nonNull(type, "type");

    // Only generic types are accepted. A non-generic type raises IllegalArgumentException.
    String errMsg = (!type.isGenericType() ? "Cannot return the generic type variable name for a non-generic type" : null);
    Throw.illegalArgumentUnless(errMsg);

    IGenericTypeVariable[] typeVariables = type.getGenericTypeVariables();
    return getGenericTypeVariables(typeVariables);
  }

  /**
   * Returns true if the provided type can appear in the external entity API.
   *
   * @param type the type.
   *
   * @return true if the provided type can appear in the external entity API.
   */
  public static boolean isLegalType(IType type) {
    return isLegalTypeHelper(type, false);
  }

  /**
   * Returns true if the provided storage type has an external entity type define for it.
   *
   * @param type the storage type to check.
   *
   * @return true if the provided storage type has an external entity type defined for it.
   */
  public static boolean isLegalExternalType(IType type) {
    return isLegalTypeHelper(type, true);
  }

    /**
     * Returns the product code prefix to use for external types.
     *
     * @return the product code prefix to use for external types.
     */
  public static String getProductPackage() {
    return GWProduct.getEnabledProduct().getProductCode();
  }

  /**
   * Returns the external class writer used to write to external classes to disk.
   *
   * @return the external class writer used to write to external classes to disk.
   */
  public static ExternalClassWriter getWriter() {
    return _writer;
  }

  /**
   * Sets the external class writer used to write to external classes to disk.
   *
   * @param writer the external class writer used to write to external classes to disk.
   */
  public static void setWriter(ExternalClassWriter writer) {
    _writer = writer;
  }

  /**
   * Converts the link text to include the product code prefix of the external entity package.
   *
   * @param typeName the name of the type to convert into a link.
   * @return the name of tye type with the product code prefix appended to the front.
   */
  static String convertLink(String typeName) {
    String result;
    try {
      // Any failure to look up or map the name leaves the original text, so link conversion never
      // throws.
      result = getName(TypeSystem.getByFullName(typeName), true);
    } catch (Exception e) {
      result = typeName;
    }
    return result;
  }

  /**
   * Returns true if the property is a valid one to appear in the external entity API.
   *
   * @param property the property.
   *
   * @return true if the property is a valid one to appear in the external entity API.
   */
  static boolean isLegalProperty(IPropertyInfo property) {
    return !property.isPrivate()
      && !property.isProtected()
      && property.isScriptable()
      && !property.isHidden()
      && isLegalType(property.getFeatureType());
  }

  /**
   * Returns true if the method is a valid one to appear in the external entity API.
   *
   * @param method the method.
   *
   * @return true if the method is a valid one to appear in the external entity API.
   */
  static boolean isLegalMethod(IMethodInfo method) {
    if (method == null) {
      return false;
    }

    // Methods whose display name is not a valid Java identifier never qualify.
    if (!method.isPrivate()
        && !method.isProtected()
        && JavaKeyword.isValidJavaIdentifier(method.getDisplayName())) {
      if (method instanceof IGosuMethodInfo) {
        // Gosu methods that back a property are excluded, so a property is not also exported as
        // its accessor method.
        if (((IGosuMethodInfo) method).isMethodForProperty()) {
          return false;
        }
      }
      if (method.isScriptable()
          && !method.isHidden()
          && (method.getReturnType() == null || isLegalType(method.getReturnType()))) {
        for (IParameterInfo param : method.getParameters()) {
          if (!isLegalType(param.getFeatureType())) {
            return false;
          }
        }
        // Every parameter type must be legal. The method is still refused if it returns an error
        // type.
        return !(method.getReturnType() instanceof IErrorType);
      }
    }

    return false;
  }

  /**
   * Returns true if the method is considered invalid and cannot be rewritten.
   *
   * @param method the method.
   *
   * @return true if the method is an invalid one for the external entity API.
   */
  public static boolean isInvalidMethod(IMethodInfo method) {
    boolean returnsError = method.getReturnType() instanceof IErrorType;
    // A method is invalid when its return type failed to resolve. It is also invalid when it would
    // be visible (not private, protected or hidden, and scriptable) yet fails the legality checks.
    // Names starting with "@" are never caught by the second rule.
    boolean isIllegalAndVisible = !isLegalMethod(method) && !method.isPrivate() && !method.isProtected() &&
        !method.isHidden() && !method.getDisplayName().startsWith("@") && method.isScriptable();
    return returnsError || isIllegalAndVisible;
  }

  /**
   * Returns true if the property is considered invalid and cannot be rewritten.
   *
   * @param property the property.
   *
   * @return true if the property is an invalid one for the external entity API.
   */
  public static boolean isInvalidProperty(IPropertyInfo property) {
    boolean returnsError = property.getFeatureType() instanceof IErrorType;
    // This is the same rule as isInvalidMethod, without the "@" name exception.
    boolean isIllegalAndVisible = !isLegalProperty(property) && !property.isPrivate() && !property.isProtected() &&
        !property.isHidden() && property.isScriptable();
    return returnsError || isIllegalAndVisible;
  }

  /**
   * Returns true if the constructor is a valid one to appear in the external entity API.
   *
   * @param constructor the constructor.
   *
   * @return true if the constructor is a valid one to appear in the external entity API.
   */
  static boolean isLegalConstructor(IConstructorInfo constructor) {
    if (constructor == null) {
      return false;
    }

    // Unlike methods, protected constructors are not rejected here; only private ones are.
    if (constructor.isPrivate()) {
      return false;
    }

    if (constructor.isScriptable() && !constructor.isHidden()) {
      for (IParameterInfo param : constructor.getParameters()) {
        if (!isLegalType(param.getFeatureType())) {
          return false;
        }
      }

      // A constructor with no parameters is legal once it is scriptable and not hidden.
      return true;
    }

    return false;
  }

  /**
   * Returns a string representation of a generic type variable.
   *
   * @param typeVariable the generic type variable to generate a string representation of.
   *
   * @return a string representation of a generic type variable.
   */
  protected static String getGenericTypeVar(IGenericTypeVariable typeVariable) {
    String genericTypeVarName = "";

    // e.g., T
    genericTypeVarName += typeVariable.getName();

    // e.g., extends Integer
    IType boundingType = typeVariable.getBoundingType();
    List<IType> legalBoundingTypes = new ArrayList<IType>();
    // Object bounds and illegal bounds are dropped, so such a variable falls back to plain "T".
    // Example: T bounded by Integer gives "T extends Integer".
    if (boundingType != null && boundingType != IJavaType.OBJECT) {
      if (isLegalType(boundingType)) {
        legalBoundingTypes.add(boundingType);
      }
    }
    if (legalBoundingTypes.size() > 0) {
      genericTypeVarName += " extends ";
      boolean first = true;
      for (IType legalBoundingType : legalBoundingTypes) {
        if (first) {
          genericTypeVarName += getName(legalBoundingType, false);
        } else {
          genericTypeVarName += " & " + getName(legalBoundingType, false);
        }
        first = false;
      }
    }

    return genericTypeVarName;
  }

  /**
   * Returns a comma separated string containing the generic type variable string representations.
   *
   * @param typeVariables the generic type variables to return a declaration string for.
   *
   * @return a comma separated string containing the generic, e.g., "<T, U extends Integer>".
   */
  protected static String getGenericTypeVariables(IGenericTypeVariable[] typeVariables) {
    ArgCheck.nonNull(typeVariables, "typeVariables");
    String retValue = "";
    // An empty array yields "" with no angle brackets.
    if (typeVariables.length > 0) {
      retValue = "<";
      boolean first = true;
      for (IGenericTypeVariable typeVariable : typeVariables) {
        String genericTypeVarName = getGenericTypeVar(typeVariable);
        if (first) {
          retValue += genericTypeVarName;
        } else {
          retValue += ", " + genericTypeVarName;
        }
        first = false;
      }
      retValue += ">";
    }

    return retValue;
  }

  /**
   * Returns true if the provided type is allowed in the external entity API.
   *
   * @param type the type.
   * @param isExternalType true to only allow external types.
   *
   * @return true if the provided type is allowed in the external entity API.
   */
  private static boolean isLegalTypeHelper(IType type, boolean isExternalType) {
    ArgCheck.nonNull(type, "type");

    // Nested types are never legal. Type variables are exempt from this check and are judged by
    // their bound instead.
    if (type.getEnclosingType() != null && !(type instanceof ITypeVariableType)) {
      return false;
    }

    if (type instanceof ITypeVariableType) {
      IType boundingType = ((ITypeVariableType) type).getBoundingType();
      // An unbounded type variable is checked as Object.
      if (boundingType == null) {
        boundingType = IJavaType.OBJECT;
      }
      return isLegalTypeHelper(boundingType, isExternalType);
    } else if (type.isArray()) {
      return isLegalTypeHelper(type.getComponentType(), isExternalType);
    } else if (type.isParameterizedType()) {
      IType genericType = TypeSystem.getPureGenericType(type);
      boolean isLegal = isLegalTypeHelper(genericType, isExternalType);
      if (isLegal) {
        for (IType typeParam : type.getTypeParameters()) {
          // Type arguments that refer back to the same generic type are skipped, because checking
          // them would re-enter this call without end. The first illegal argument ends the loop.
          if (notRecursive(genericType, typeParam)) {
            isLegal = isLegalTypeHelper(typeParam, isExternalType);
            if (!isLegal) {
              break;
            }
          }
        }
      }
      return isLegal;
    }

    ExternalClassName externalClassName = _resolver.getExternalClassName(type);
    return externalClassName != null && externalClassName.isValid() &&           // make sure we are supposed to support this in the confreg
           !TypeSystem.get(Throwable.class).isAssignableFrom(type) &&            // make sure it isn't a throwable
           (!isExternalType || externalClassName.hasExternalType());             // if we require external types, make sure it is defined
  }

  /**
   * Prevent recursion for ITypeVariableType instances with type parameters whose bounding type
   * is the same as the generic type itself.
   *
   * @param genericType the generic super type.
   * @param typeParam the type parameter of the super type.
   *
   * @return true if no recursion for the above case occurs.
   */
  private static boolean notRecursive(IType genericType, IType typeParam) {
    // This walks through type-variable bounds, so a variable bounded by a form of genericType also
    // counts as recursive.
    if (typeParam == null) {
      return true;
    } else if (genericType.equals(typeParam.getGenericType())) {
      return false;
    } else if (typeParam instanceof ITypeVariableType) {
      return notRecursive(genericType, ((ITypeVariableType) typeParam).getBoundingType());
    }
    return true;
  }

  private static String convertLinks(String doc) {
    StringBuilder buf = null;
    Matcher matcher = JAVADOC_CLASS_REFERENCE_PATTERN.matcher(doc);
    int unmatchedIndex = 0;
    // The buffer is created only on the first changed name, so a doc with nothing to convert comes
    // back as the same string. unmatchedIndex marks the end of the text already copied. Unchanged
    // matches are copied later along with the surrounding text.
    while (matcher.find()) {
      int typeNameStartIndex = matcher.start();
      int typeNameEndIndex = matcher.end();
      String typeName = doc.substring(typeNameStartIndex, typeNameEndIndex);
      String externalTypeName = convertLink(typeName);
      if (!typeName.equals(externalTypeName)) {
        if (buf == null) {
          buf = new StringBuilder();
        }
        buf.append(doc, unmatchedIndex, typeNameStartIndex).append(externalTypeName);
        unmatchedIndex = matcher.end();
      }
    }

    return buf == null ? doc : buf.append(doc, unmatchedIndex, doc.length()).toString();
  }
}
