/*
 * Models a reflected type as lists of its declared legal methods, properties and interfaces, which
 * a class writer renders through a subclass-named template. The constructor checks the type
 * through the subclass hook, and compile fills the lists, properties first, then methods, then
 * interfaces; compile is allowed only once. Property accessor signatures go into a shared set, and
 * a later method with the same signature is flagged, or is dropped for Java types. Features that
 * fail the legality checks but are marked invalid are gathered separately. The getters sort the
 * stored lists in place and return them.
 */
package com.elnovio.commons.entity.external;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Throw;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeVariableType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.gs.IGosuEnhancement;
import gw.lang.reflect.java.IJavaMethodInfo;
import gw.lang.reflect.java.IJavaPropertyInfo;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractExternalType implements IExternalCode {

  private IType _type;
  /**
   * Holds methods and properties that ExternalEntityUtil marks invalid; legal features and
   * features that are neither legal nor invalid never go here.
   */
  private List<IFeatureInfo> _illegalFeatures;
  private List<IExternalMethod> _methods;
  private List<ExternalProperty> _staticProperties;
  private List<ExternalProperty> _properties;
  /**
   * Set once by checkAndSetCompiledStatus; a second compile call fails rather than adding
   * duplicates to the lists.
   */
  private boolean _compiled = false;
  /**
   * Signatures look like "name:Type-Type-"; add(IPropertyInfo) fills this set with accessor names
   * and add(IMethodInfo) tests against it.
   */
  private Set<String> _propertySignatures;
  private List<IExternalTypeRef> _interfaces;
  private List<IExternalMethod> _staticMethods;

  public AbstractExternalType(IType type) {
    ArgCheck.nonNull(type, "type");
    _type = type;
    _illegalFeatures = new ArrayList<IFeatureInfo>();
    _methods = new ArrayList<IExternalMethod>();
    _properties = new ArrayList<ExternalProperty>();
    _staticProperties = new ArrayList<ExternalProperty>();
    _propertySignatures = new HashSet<String>();
    _interfaces = new ArrayList<IExternalTypeRef>();
    _staticMethods = new ArrayList<IExternalMethod>();
    // Runs after every field is set but before any subclass field initializer, so checkType
    // overrides may use the type and these lists but not subclass state.
    checkType(type);
  }

  protected abstract void checkType(IType type);

  protected boolean isQueryType(IType type) {
    return type instanceof com.elnovio.commons.entity.type2.IQueryType;
  }

  @Override
  public String getDescription() {
    return ExternalEntityUtil.convertJavaDoc(_type.getTypeInfo().getDescription());
  }

  @Override
  public boolean isDeprecated() {
    // Gosu-specific deprecation annotation
    List<IAnnotationInfo> afInfo = _type.getTypeInfo().getAnnotation(
        TypeSystem.getByFullName("gw.lang.Deprecated"));
    boolean isDeprecated = afInfo != null && afInfo.size() > 0;

    if (!isDeprecated) {
      afInfo = _type.getTypeInfo().getAnnotation(
          TypeSystem.get(Deprecated.class));
      isDeprecated = afInfo != null && afInfo.size() > 0;
    }

    if (!isDeprecated) {
      String dep = getDescription();
      isDeprecated = dep != null && dep.length() > 0 && dep.contains("@deprecated");
    }

    return isDeprecated;
  }

  @Override
  public String getDeprecatedText() {
    // Text comes only from the first Gosu Deprecated annotation's value, otherwise from the type
    // info's deprecation reason; Java's Deprecated annotation is not consulted here.
    List<IAnnotationInfo> afInfo = _type.getTypeInfo().getAnnotation(
        TypeSystem.getByFullName("gw.lang.Deprecated"));
    String deprecatedMessage = null;
    if (afInfo != null && afInfo.size() > 0) {
        gw.lang.Deprecated igosuClassInstance =
          (gw.lang.Deprecated) afInfo.get(0).getValue();
      deprecatedMessage = igosuClassInstance.value();
    } else {
      deprecatedMessage = _type.getTypeInfo().getDeprecatedReason();
    }

    return ExternalEntityUtil.convertJavaDoc(deprecatedMessage);
  }

  public List<IFeatureInfo> getIllegalFeatures() {
    return _illegalFeatures;
  }

  protected IType getType() {
    return _type;
  }

  /**
   * For "a.b.Foo" the last dot gives "Foo"; a name without a dot is returned whole.
   */
  public String getName() {
    String fqName = getFullyQualifiedName();
    int dotIndex = fqName.lastIndexOf('.');
    return dotIndex != -1 ? fqName.substring(dotIndex + 1) : fqName;
  }

  /**
   * For "a.b.Foo" this yields "a.b"; a name without a dot is returned whole as well, the same
   * value getName gives.
   */
  public String getPackage() {
    String fqName = getFullyQualifiedName();
    int dotIndex = fqName.lastIndexOf('.');
    return dotIndex != -1 ? fqName.substring(0, dotIndex) : fqName;
  }

  public String getFullyQualifiedName() {
    return ExternalEntityUtil.getName(getType(), false);
  }

  public boolean isGenericType() {
    return getType().isGenericType();
  }

  public String getGenericTypeVariables() {
    String retValue = "";
    if(isGenericType()) {
      retValue = ExternalEntityUtil.getGenericTypeVariables(getType());
    }
    return retValue;
  }

  /**
   * Variables K and V give "<K, V>": the first adds '<', the others add ", ", and the last closes
   * with '>'; an empty or null array gives "".
   */
  public String getGenericTypeVariableNames() {
    IGenericTypeVariable[] typeVariables = getType().getGenericTypeVariables();
    String result;
    if (typeVariables != null) {
      StringBuilder buf = new StringBuilder();
      for (int i = 0; i < typeVariables.length; i++) {
        if (i == 0) {
          buf.append('<');
        }
        else {
          buf.append(", ");
        }
        buf.append(typeVariables[i].getName());
        if (i == typeVariables.length - 1) {
          buf.append('>');
        }
      }
      result = buf.toString();
    }
    else {
      result = "";
    }
    return result;
  }

  /**
   * Sorts the stored list in place on each call and returns it, not a copy, so callers share and
   * can change it.
   */
  public List<? extends IExternalMethod> getMethods() {
    Collections.sort(_methods, IExternalMethod._COMP);
    return _methods;
  }

  public List<ExternalProperty> getProperties() {
    Collections.sort( _properties, ExternalProperty._COMP );
    return _properties;
  }

  public List<ExternalProperty> getStaticProperties() {
    Collections.sort( _staticProperties, ExternalProperty._COMP );
    return _staticProperties;
  }

  /**
   * The local name refers to the same list, so the sort reorders _interfaces itself, by name.
   */
  public List<IExternalTypeRef> getInterfaces() {
    List<IExternalTypeRef> refList = _interfaces;
    sortRefList(refList);
    return _interfaces;
  }

  /**
   * Properties must be compiled before methods so that their accessor signatures are already in
   * the set when each method signature is checked.
   */
  public void compile() throws IllegalStateException {
    checkAndSetCompiledStatus();

    compileProperties();

    compileMethods();

    compileInterfaces();
  }

  @Override
  public boolean isGenerateThrows() {
    return false;
  }

  public boolean isCompiled() {
    return _compiled;
  }

  public void writeCode() {
    ExternalClassWriter writer = ExternalEntityUtil.getWriter();
    // The message is non-null only when no writer is set; otherwise the writer receives the
    // template name, the token and this model.
    Throw.illegalStateUnless(writer == null? "Cannot write interface, no external class writer has been set." : null);
    writer.writeClass(getTemplateName(), getToken(), this);
  }

  public List<IExternalMethod> getStaticMethods() {
    Collections.sort(_staticMethods, IExternalMethod._COMP);
    return _staticMethods;
  }

  /**
   * Static methods keep their stored order, which is sorted only if getStaticMethods ran earlier;
   * the sorted instance methods follow them.
   */
  public List<IExternalMethod> getAllMethods() {
    List<IExternalMethod> allMethods = new ArrayList<IExternalMethod>(_staticMethods);
    allMethods.addAll(getMethods());
    return allMethods;
  }

  public List<ExternalProperty> getAllProperties() {
    List<ExternalProperty> allProperties = new ArrayList<ExternalProperty>(_staticProperties);
    allProperties.addAll(getProperties());
    return allProperties;
  }

  protected void compileInterfaces() {
    Set<IType> interfaceTypes = getInterfaceTypes();
    for (IType interfaceType : interfaceTypes) {
      _interfaces.add(new TypeBridge(interfaceType, false));
    }
  }

  protected void checkAndSetCompiledStatus() {
    Throw.illegalStateUnless(isCompiled() ? "This external type " +
        getPackage() + "." + getName() + " has already been compiled" : null);
    _compiled = true;
  }

  /**
   * Collects the legal direct supertype, unless it is Object, and the legal interfaces, from the
   * re-parameterized type; the set removes duplicates, and the order is fixed later by
   * sortRefList.
   */
  protected Set<IType> getInterfaceTypes() {
    Set<IType> ifaces = new HashSet<IType>();
    IType type = reParametrizeType(getType());
    IType superType = type.getSupertype();
    if(superType != null && !IJavaType.OBJECT.equals(superType) && ExternalEntityUtil.isLegalType(superType)) {
      ifaces.add(superType);
    }
    for(IType interfaceType : type.getInterfaces()) {
      if(ExternalEntityUtil.isLegalType(interfaceType)) {
        ifaces.add(interfaceType);
      }
    }
    return ifaces;
  }

  /**
   * For a generic Foo<T> this builds a type variable type named T with T's bound and parameterizes
   * Foo with it, so supertypes and interfaces come back in terms of T.
   */
  private IType reParametrizeType(IType type) {
    if(type.isGenericType()) {
      IGenericTypeVariable[] genericTypeVariables = type.getGenericTypeVariables();
      ITypeVariableType[] typeVariables = new ITypeVariableType[genericTypeVariables.length];
      for(int i = 0; i < genericTypeVariables.length; i++) {
        IGenericTypeVariable genericTypeVariable = genericTypeVariables[i];
        ITypeVariableType typeVariable = TypeSystem.getOrCreateTypeVariableType(genericTypeVariable.getName(),
                                                                                genericTypeVariable.getBoundingType(),
                                                                                type);
        typeVariables[i] = typeVariable;
      }
      type = type.getGenericType().getParameterizedType(typeVariables);
    }
    return type;
  }

  /**
   * A legal method is added only if shouldIncludeMethod accepts it; an illegal one is recorded
   * only when isInvalidMethod also holds, and is dropped otherwise.
   */
  protected void compileMethods() {
    for (IMethodInfo method : getDeclaredMethods(getType())) {
      if(ExternalEntityUtil.isLegalMethod(method)) {
        if(shouldIncludeMethod(method)) {
          add(method);
        }
      } else if(ExternalEntityUtil.isInvalidMethod(method)) {
        addIllegalFeature(method);
      }
    }
  }

  /**
   * Object's methods and static methods are left out, so the static branch in add(IMethodInfo) is
   * reached only through overrides or direct calls.
   */
  protected boolean shouldIncludeMethod( IMethodInfo method ) {
    return !(TypeGraph.isObjectMethod( method ) || method.isStatic());
  }

  protected void compileProperties() {
    for (IPropertyInfo property : getDeclaredProperties(getType())) {
      if(ExternalEntityUtil.isLegalProperty(property)) {
        // skip over 'Class' property which may be exposed by the IJavaClassType
        if (!"Class".equals(property.getName())) {
          add(property);
        }
      } else if(ExternalEntityUtil.isInvalidProperty(property)) {
        addIllegalFeature(property);
      }
    }
  }

  protected void addMethod(IExternalMethod method) {
    _methods.add(method);
  }

  protected void addProperty(ExternalProperty property) {
    _properties.add(property);
  }

  protected void addStaticProperty(ExternalProperty property) {
    _staticProperties.add(property);
  }

  protected void addIllegalFeature(IFeatureInfo illegalFeature) {
    _illegalFeatures.add(illegalFeature);
  }

  /**
   * Builds "displayName:" plus each parameter's bridged type name and "-", using the bound in
   * place of a type variable; a String parameter, for instance, adds its bridged name then "-".
   */
  protected void add(IMethodInfo method) {
    String signature = method.getDisplayName() + ":";
    IParameterInfo[] parameters;
    if (method instanceof IJavaMethodInfo) {
      parameters = ((IJavaMethodInfo) method).getGenericParameters();
    } else {
      parameters = method.getParameters();
    }
    for(IParameterInfo parameter : parameters) {
      IType type = parameter.getFeatureType();
      if (type instanceof ITypeVariableType) {
        ITypeVariableType typeVarType = (ITypeVariableType) type;
        type = typeVarType.getBoundingType();
      }
      signature += new TypeBridge(type, true).getName() + "-";
    }
    // checkAndAdd returns false when the signature is already present, usually because a property
    // registered the same accessor.
    boolean propertyExists = !checkAndAdd(signature);

    // for Java types, methods whose signature is already taken are skipped
    if (!propertyExists || !(getType() instanceof IJavaType)) {
      if (method.isStatic()) {
        addStaticMethod(new ExternalMethod(method, propertyExists));
      } else {
        addMethod(new ExternalMethod(method, propertyExists));
      }
    }
  }

  /**
   * Registers the accessor signatures before the property model is added; property "name" of type
   * String, readable and writable, records "getName:" and "setName:" followed by its type name and
   * "-".
   */
  protected void add(IPropertyInfo property) {
    String propName = StringUtils.capitalize( property.getName() );
    IType propType = property.getFeatureType();
    if (property instanceof IJavaPropertyInfo) {
      // use generic intrinsic type, since the feature type may be parameterized
      propType = ((IJavaPropertyInfo)property).getGenericIntrinsicType();
    }
    
    if( property.isWritable() ) {
      // The setter is registered twice, under the bridged name and again under
      // ExternalEntityUtil's name, so a method matches whichever spelling its parameter type has.
      checkAndAdd("set" + propName +  ":" + new TypeBridge(property.getFeatureType(), true).getName() + "-");
    }
    if ( property.isReadable() ) {
      // Boolean detection uses propType, which for Java properties is the generic intrinsic type,
      // so a boolean or Boolean property registers "is" plus the name instead of "get".
      if( propType.equals(IJavaType.BOOLEAN) || propType.equals(IJavaType.pBOOLEAN) ) {
        checkAndAdd("is" + propName + ":");
      } else {
        checkAndAdd("get" + propName + ":");
      }
    }
    if( property.isWritable() ) {
      checkAndAdd("set" + propName + ":" + ExternalEntityUtil.getName(property.getFeatureType(), false) +"-");
    }
    if (property.isStatic()) {
      addStaticProperty(new ExternalProperty(property));
    } else {
      addProperty(new ExternalProperty(property));
    }
  }

  protected Iterable<? extends IMethodInfo> getDeclaredMethods(final IType type) {
    // only methods declared on the type itself or on its enhancements
    return getDeclaredFeatures(type, type.getTypeInfo().getMethods());
  }

  protected Iterable<? extends IPropertyInfo> getDeclaredProperties(final IType type) {
    // only properties declared on the type itself or on its enhancements
    return getDeclaredFeatures(type, type.getTypeInfo().getProperties());
  }

  /**
   * Guava's filter gives a lazy view, so the owner test runs while callers iterate; a feature
   * passes if it is owned by this exact type or by an enhancement of this exact type.
   */
  private <T extends IFeatureInfo> Iterable<T> getDeclaredFeatures(final IType type, Iterable<T> features) {
    return Iterables.filter(features, new Predicate<T>() {
      public boolean apply(T input) {
        IType ownerType = input.getOwnersType();
        return type.equals(ownerType) || (ownerType instanceof IGosuEnhancement && type.equals(((IGosuEnhancement)ownerType).getEnhancedType()));
      }
    });
  }

  private boolean shouldAddFeatureFromFilteredSuperType(IFeatureInfo t, IType type) {
    return !ExternalEntityUtil.isLegalType(type);
  }

  /**
   * Orders the list by case-sensitive String compareTo on the reference names.
   */
  protected void sortRefList(List<IExternalTypeRef> refList) {
    Collections.sort(refList, new Comparator<IExternalTypeRef>() {
      public int compare(IExternalTypeRef ref1, IExternalTypeRef ref2) {
        return ref1.getName().compareTo(ref2.getName());
      }
    });
  }

  protected void addStaticMethod(IExternalMethod method) {
    _staticMethods.add(method);
  }

  /**
   * Returns true only when the signature was new; either way the set keeps it.
   */
  private boolean checkAndAdd(String signature) {
    return _propertySignatures.add(signature);
  }

}
