package com.elnovio.commons.entity.external;

import com.elnovio.pl.system.entity.external.ExternalClassName;
import com.elnovio.pl.system.entity.external.ExternalClassResolver;
import com.elnovio.pl.system.entity.external.ExternalClassResolverImpl;
import com.elnovio.pl.system.server.Version;

import gw.entity.IQueryablePropertyInfo;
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
import gw.lang.reflect.java.JavaTypes;
import gw.pl.util.ArgCheck;
import gw.pl.util.Throw;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers that map internal types and features to their external Java names and decide
 * which ones may be exposed. The writer and resolver are shared static state.
 */
public class ExternalEntityUtil {

  private static ExternalClassWriter _writer;
  private static ExternalClassResolver _resolver = new ExternalClassResolverImpl();
  private final static String JAVA_IDENTIFIER_REGEX = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*";
  /**
   * Matches an identifier followed by at least one ".identifier". "java.util.List" matches, a bare
   * "List" does not, and ordinary dotted text such as "e.g" also matches.
   */
  private static final Pattern JAVADOC_CLASS_REFERENCE_PATTERN = Pattern.compile(JAVA_IDENTIFIER_REGEX + "(\\." + JAVA_IDENTIFIER_REGEX + ")+");

  /**
   * Convert the given java doc text to a form that should be used for public consumption.
   *
   * @param doc the javadoc string to convert
   * @return the converted javadoc string
   */
  public static String convertJavaDoc(String doc) {
    // Null and empty input are returned as given.
    if (doc == null || doc.length() == 0) {
      return doc;
    }
    doc = StringUtils.remove(doc, "@scriptable-all");
    // For example, "#TC_OPEN" becomes "#OPEN".
    doc = StringUtils.replace(doc, "#TC_", "#");
    doc = convertLinks(doc);
    return doc;
  }

  /**
   * Any failure to look up or name the type falls back to the text unchanged, so dotted words that
   * are not types pass through as written.
   */
  static String convertLink(String typeName) {
    String result;
    try {
      result = getName(TypeSystem.getByFullName(typeName), true);
    } catch (Exception e) {
      result = typeName;
    }
    return result;
  }

  /**
   * Get the java package for the given type, where type refers to the apparent type. An apparent
   * type is defined as the external java type. So for instance if you call this for the type
   * PersonName, which is exposed in java as the type PersonNameLogical, you will get the java
   * package for PersonNameLogical, not PersonName.
   *
   * @param type the type for which the package is to be determined
   * @return the java package for the given type
   */
  public static String getPackage(IType type) {
    ArgCheck.nonNull(type, "type");
    // These checks take a message that is null when the check passes, so this throws only for
    // primitive types.
    Throw.illegalArgumentUnless(type.isPrimitive() ? "Cannot get the package for a primitive type" : null);
    String fullName = _resolver.getExternalClassName(type).get(type);
    // For example, "a.b.Name" gives "a.b". A name with no dot is rejected below.
    int index = fullName.lastIndexOf(".");
    Throw.illegalStateUnless(index == -1 ? "Cannot get the external package for the type " + type + " it appears that the fully qualified name " + fullName + " is not valid." : null);
    return fullName.substring(0, index);
  }

  /**
   * Get the apparent name for the given type. An apparent type is defined as the external
   * java type. So an example is, if the type passed in is PersonName, and the java side name
   * for that class is PersonNameLogical, this method will return getName() and return
   * PersonNameLogical. If rawTypeOnly is set to true, this will return only the base class name
   * for generic types. Specifically, List<PersonName> would be converted to List not List<PersonName>.
   *
   * @param type        the type for which the actual class name is to be calculated
   * @param rawTypeOnly if set to true, the parameterized type is dropped in instances where
   *                    the input type is a parameterized type
   * @return the public name for the type
   */
  public static String getName(IType type, boolean rawTypeOnly) {
    ArgCheck.nonNull(type, "type");
    // Type variables keep their own name and are not resolved to a bound.
    if (type instanceof ITypeVariableType) {
      return type.getName();
    }
    else if (type.isArray()) {
      return getName(type.getComponentType(), rawTypeOnly) + "[]";
    }
    else if (type.isParameterizedType()) {
      IType genericType = TypeSystem.getPureGenericType(type);
      String retValue = getName(genericType, rawTypeOnly);
      // Parameters are joined with ", ", for example "java.util.List<A, B>". Here rawTypeOnly is
      // false, so nested parameters keep their own arguments.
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
    else {
      return _resolver.getExternalClassName(type).get(type);
    }
  }

  /**
   * Get the generic type variables and their bounding types for the type in question.
   * <br/><br/>
   * <strong>IMPORTANT: </strong> This only deals with generic type variables directly associated
   * with the given type. Generic type variables declared by generic superclasses of the type
   * are not returned.
   *
   * @param type the type for which the generic type variables are to be calculated
   * @return the generic type variables for the given type
   * @throws IllegalArgumentException if the type is not a generic type
   */
  public static String getGenericTypeVariables(IType type) throws IllegalArgumentException {
    ArgCheck.nonNull(type, "type");
    Throw.illegalArgumentUnless(!type.isGenericType() ? "Cannot return the generic type variable name for a non-generic type" : null);
    IGenericTypeVariable[] typeVariables = type.getGenericTypeVariables();
    return getGenericTypeVariables(typeVariables);
  }

  /**
   * Whether the given type has a valid external class name.
   */
  public static boolean isLegalType(IType type){
    return isLegalTypeHelper(type, false);
  }

  public static boolean isLegalExternalType(IType type){
    return isLegalTypeHelper(type, true);
  }

  /**
   * Return the "product" package prefix to be used in all entity and type classes.
   * @return the product package prefix.
   */
  public static String getProductPackage() {
    return Version.getAppCode();
  }

  /**
   * Queryable properties are checked with the entity hidden flag instead of isHidden.
   */
  static boolean isLegalProperty(IPropertyInfo property) {
    return !property.isPrivate()
            && !property.isProtected()
            && property.isScriptable()
            && (property instanceof IQueryablePropertyInfo ? !((IQueryablePropertyInfo) property).isHidden_Entity() : !property.isHidden())
            && isLegalType(property.getFeatureType());
  }

  static boolean isLegalMethod(IMethodInfo method) {

    if (method == null) {
      return false;
    }
    // A name like "@Name" fails the identifier check and is rejected here.
    if (method.isPrivate()
            || method.isProtected()
            || !JavaKeyword.isValidJavaIdentifier(method.getDisplayName())) {
      return false;
    }
    // we skip all methods created for properties
    if ((method instanceof IGosuMethodInfo && ((IGosuMethodInfo) method).isMethodForProperty())) {
      return false;
    }
    if (method.isScriptable() && !method.isHidden()) {

      // A null return type is accepted. An error return type is rejected only after the parameters
      // have been checked.
      if ((method.getReturnType() == null) || (isLegalType(method.getReturnType()))) {
        for (IParameterInfo param : method.getParameters()) {
          if (!isLegalType(param.getFeatureType())) {
            return false;
          }
        }

        if (method.getReturnType() instanceof IErrorType) {
          return false;
        }
        return true;
      }
      else {
        return false;
      }
    }
    return false;
  }

  /**
   * True for error-returning methods, or for methods that look visible but still fail
   * isLegalMethod. Names starting with "@" are excluded from the second case.
   */
  public static boolean isInvalidMethod(IMethodInfo method) {
    boolean returnsError =
            (method.getReturnType() instanceof IErrorType);
    boolean isIllegalAndVisible =
            !isLegalMethod(method) &&
                    !method.isPrivate() &&
                    !method.isProtected() &&
                    !method.isHidden() &&
                    !method.getDisplayName().startsWith("@") &&
                    method.isScriptable();

    return returnsError || isIllegalAndVisible;
  }

  public static boolean isInvalidProperty(IPropertyInfo property) {
    boolean returnsError =
            (property.getFeatureType() instanceof IErrorType);
    boolean isIllegalAndVisible =
            !isLegalProperty(property) &&
                    !property.isPrivate() &&
                    !property.isProtected() &&
                    !property.isHidden() &&
                    property.isScriptable();

    return returnsError || isIllegalAndVisible;
  }

  /**
   * Unlike methods, protected constructors are not rejected here.
   */
  static boolean isLegalConstructor(IConstructorInfo constructor) {
    if (constructor == null) {
      return false;
    }
    if (constructor.isPrivate()) {
      return false;
    }

    if (constructor.isScriptable() && !constructor.isHidden()) {
      for (IParameterInfo param : constructor.getParameters()) {
        if (!isLegalType(param.getFeatureType())) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * At most one bound is emitted, and only when it is neither Object nor illegal. This gives "T"
   * or "T extends Foo".
   */
  protected static String getGenericTypeVar(IGenericTypeVariable typeVariable) {
    String genericTypeVarName = "";
    genericTypeVarName += typeVariable.getName();
    IType boundingType = typeVariable.getBoundingType();
    List<IType> legalBoundingTypes = new ArrayList<IType>();
    if (boundingType != null
            && boundingType != JavaTypes.OBJECT()
            && isLegalType(boundingType)) {
      legalBoundingTypes.add(boundingType);
    }
    if (legalBoundingTypes.size() > 0) {
      genericTypeVarName += " extends ";
      boolean first = true;
      for (IType legalBoundingType : legalBoundingTypes) {
        if (first) {
          genericTypeVarName += getName(legalBoundingType, false);
        }
        else {
          genericTypeVarName += " & " + getName(legalBoundingType, false);
        }
        first = false;
      }
    }
    return genericTypeVarName;
  }

  /**
   * An empty array yields "". Otherwise the result looks like "<T, U extends Foo>".
   */
  protected static String getGenericTypeVariables(IGenericTypeVariable[] typeVariables) {
    ArgCheck.nonNull(typeVariables, "typeVariables");
    String retValue = "";
    if (typeVariables.length > 0) {
      retValue += "<";
      boolean first = true;
      for (IGenericTypeVariable typeVariable : typeVariables) {
        String genericTypeVarName = getGenericTypeVar(typeVariable);
        if (first) {
          retValue += genericTypeVarName;
        }
        else {
          retValue += ", " + genericTypeVarName;
        }
        first = false;
      }
      retValue += ">";
    }
    return retValue;
  }

  private static boolean isLegalTypeHelper(IType type, boolean isExternalType) {
    ArgCheck.nonNull(type, "type");

    // Inner types are not externalized
    if (type.getEnclosingType() != null && !(type instanceof ITypeVariableType)) {
      return false;
    }

    if (type instanceof ITypeVariableType) {
      IType boundingType = ((ITypeVariableType) type).getBoundingType();
      if (boundingType == null) {
        // An unbounded variable is treated as bounded by Object.
        boundingType = JavaTypes.OBJECT();
      }
      return isLegalTypeHelper(boundingType, isExternalType);
    }
    else if (type.isArray()) {
      return isLegalTypeHelper(type.getComponentType(), isExternalType);
    }
    else if (type.isParameterizedType()) {
      IType genericType = TypeSystem.getPureGenericType(type);
      boolean isLegal = isLegalTypeHelper(genericType, isExternalType);
      if (isLegal) {
        for (IType typeParam : type.getTypeParameters()) {
          // This skips parameters that refer back to the same generic type. Given Comparable<T>
          // where T extends Comparable<T>, checking T would recurse into its bound and back
          // without end.
          if (notRecursive(genericType, typeParam)) {
            isLegal = isLegalTypeHelper(typeParam, isExternalType);
            if (!isLegal) {
              return isLegal;
            }
          }
        }
      }
      return isLegal;
    }

    else {
      ExternalClassName externalClassName = _resolver.getExternalClassName(type);
      // A type with no resolvable or valid external name is illegal. External checks also need
      // hasExternalType.
      return (externalClassName != null && externalClassName.isValid() &&
              (!isExternalType || externalClassName.hasExternalType()));
    }
  }

  private static boolean notRecursive(IType genericType, IType typeParam) {
    if(typeParam != null && genericType.equals(typeParam.getGenericType())) {
      return false;
    }

    // The walk follows bounds until one is not a type variable. A null bound ends it as
    // non-recursive.
    if(typeParam instanceof ITypeVariableType) {
      return notRecursive(genericType, ((ITypeVariableType) typeParam).getBoundingType());
    }

    return true;
  }

  /**
   * This returns null until setWriter has been called.
   */
  public static ExternalClassWriter getWriter() {
    return _writer;
  }

  public static void setWriter(ExternalClassWriter writer) {
    _writer = writer;
  }

  private static String convertLinks(String doc) {
    // This buf remains null unless changes were actually made, in case a straight copy
    // translation is needed
    StringBuilder buf = null;
    final Matcher matcher = JAVADOC_CLASS_REFERENCE_PATTERN.matcher(doc);
    int unmatchedIndex = 0;
    while (matcher.find()) {
      final int typeNameStartIndex = matcher.start();
      final int typeNameEndIndex = matcher.end();
      final String typeName = doc.substring(typeNameStartIndex, typeNameEndIndex);
      final String externalTypeName = convertLink(typeName);
      if (!typeName.equals(externalTypeName)) {
        if (buf == null) {
          buf = new StringBuilder();
        }
        // Text between replacements is copied unchanged. A match that converts to itself leaves
        // unmatchedIndex in place, so it is copied later along with the surrounding gap.
        buf.append(doc, unmatchedIndex, typeNameStartIndex).append(externalTypeName);
        unmatchedIndex = matcher.end();
      }
    }
    // For example, "See a.b.Foo here" with Foo resolving to "x.FooLogical" becomes "See
    // x.FooLogical here".
    return buf == null ? doc : buf.append(doc, unmatchedIndex, doc.length()).toString();
  }
}
