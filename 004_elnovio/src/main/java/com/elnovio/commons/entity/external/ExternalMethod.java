/*
 * Wraps a reflected method as an exportable method, giving its name (optionally with a "_Method"
 * suffix), its return type bridged to an external type reference, its type variables, and its
 * parameters and exceptions for the base class. For Java methods, the generic parameter and return
 * types are used in place of the plain ones. init stores the method and computes the return type,
 * and the getters read what it stored.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.external.InvocationType;
import com.elnovio.util.Throw;

import gw.lang.reflect.IAttributedFeatureInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IGenericMethodInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.java.IJavaMethodInfo;
import gw.lang.reflect.java.IJavaType;

import java.util.Collection;
import java.util.Collections;

public class ExternalMethod extends AbstractExternalFeatureWithParams implements IExternalMethod {

  private IMethodInfo _method;
  private IExternalTypeRef _returnType;
  private final boolean _includeSuffix;

  public ExternalMethod(IMethodInfo method, boolean includeSuffix) {
    // By default only raw parameter types are used.
    this(method, includeSuffix, true);
  }

  public ExternalMethod(IMethodInfo method, boolean includeSuffix, boolean rawParameterTypesOnly) {
    super(method, rawParameterTypesOnly);
    _includeSuffix = includeSuffix;
  }

  public IExternalTypeRef getReturnType() {
    return _returnType;
  }

  public String getReturnTypeName() {
    return _returnType.getName();
  }

  public String getName() {
    String name = _method.getDisplayName();
    if (_includeSuffix) {
      // For example, a method displayed as "getFoo" is named "getFoo_Method", while getRealName
      // still returns "getFoo".
      name = name + "_Method";
    }
    return name;
  }

  public String getRealName() {
    return _method.getDisplayName();
  }

  public InvocationType getMethodType() {
    return InvocationType.METHOD;
  }

  public String getReturnDescription() {
    return ExternalEntityUtil.convertJavaDoc(_method.getReturnDescription());
  }

  public boolean isStatic() {
    return _method.isStatic();
  }

  public boolean isGeneric() {
    boolean isGeneric = false;
    if (_method instanceof IGenericMethodInfo) {
      IGenericTypeVariable[] typeVariables = ((IGenericMethodInfo) _method).getTypeVariables();
      // A method counts as generic only if it has at least one type variable; null or empty arrays
      // give false.
      isGeneric = typeVariables != null && typeVariables.length > 0;
    }
    return isGeneric;
  }

  public String getGenericTypeVariables() {
    String typeVarables = "";
    // A non-generic method gives an empty string, so callers can insert the result
    // unconditionally.
    if (isGeneric()) {
      IGenericTypeVariable[] typeVariables = ((IGenericMethodInfo) _method).getTypeVariables();
      typeVarables = ExternalEntityUtil.getGenericTypeVariables(typeVariables);
    }
    return typeVarables;
  }

  protected void init(IAttributedFeatureInfo feature) {
    // The check receives null when the feature is an IMethodInfo and a message otherwise. The cast
    // below relies on it being a method.
    Throw.illegalArgumentUnless(feature instanceof IMethodInfo ? null :
            "Must initialize with an IMethodInfo");
    super.init(feature);
    IMethodInfo method = (IMethodInfo) feature;
    _method = method;
    calculateReturnType(method);
  }

  protected IParameterInfo[] getParamInfoFromFeature() {
    //Use the generic parameters if this is a Java method.
    IParameterInfo[] params = _method.getParameters();
    if (_method instanceof IJavaMethodInfo) {
      // For Java methods the generic parameters replace the plain ones. A null result becomes an
      // empty array so callers can iterate safely.
      params = ((IJavaMethodInfo) _method).getGenericParameters();
    }
    return params == null ? new IParameterInfo[0] : params;
  }

  protected Collection<IExceptionInfo> getExceptionInfoFromFeature() {
    return _method.getExceptions() == null ? Collections.<IExceptionInfo>emptyList() : _method.getExceptions();
  }

  private void calculateReturnType(IMethodInfo method) {
    IType retType = method.getReturnType();
    if (retType == null) {
      // The void fallback only matters for non-Java methods, because Java methods take the generic
      // return type below instead.
      retType = IJavaType.pVOID;
    }
    //Get the generic RETURN type IF Java Method
    if (method instanceof IJavaMethodInfo) {
      IJavaMethodInfo javaMethod = (IJavaMethodInfo) method;
      retType = javaMethod.getGenericReturnType();
    }

    // The second argument is the flag that ExternalMethodParameter passes as rawTypeOnly, and here
    // it is always true.
    IExternalTypeRef retTypeRef = new TypeBridge(retType, true);
    _returnType = retTypeRef;
  }

  @Override
  public String toString() {
    return _method.toString();
  }
}
