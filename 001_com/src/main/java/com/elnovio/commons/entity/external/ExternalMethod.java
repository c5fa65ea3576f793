/*
 * Adapts a reflected method for code generation, supplying its name (optionally with a "_Method"
 * suffix), return type, static and generic flags, parameters and declared exceptions. init stores
 * the method and computes the return type, and every getter reads those fields, so they only hold
 * values after init has run. Null parameter and exception data from reflection are turned into
 * empty values.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.AnnotationReflectUtil;
import gw.lang.reflect.IAttributedFeatureInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IGenericMethodInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.java.IJavaMethodInfo;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.external.InvocationType;
import gw.pl.util.Throw;

import java.util.Collection;
import java.util.Collections;

public class ExternalMethod extends AbstractExternalFeatureWithParams implements IExternalMethod
{
  private IMethodInfo _method;
  private IExternalTypeRef _returnType;
  private final boolean _includeSuffix;

  public ExternalMethod(IMethodInfo method, boolean includeSuffix)
  {
    // Defaults rawParameterTypesOnly to true.
    this(method, includeSuffix, true);
  }

  public ExternalMethod(IMethodInfo method, boolean includeSuffix, boolean rawParameterTypesOnly)
  {
    super(method, rawParameterTypesOnly);
    _includeSuffix = includeSuffix;
  }

  public IExternalTypeRef getReturnType()
  {
    return _returnType;
  }

  public String getReturnTypeName()
  {
    return _returnType.getName();
  }

  /**
   * With the suffix enabled, a method displayed as "calculate" becomes "calculate_Method";
   * getRealName always returns the bare display name.
   */
  public String getName()
  {
    String name = _method.getDisplayName();

    if (_includeSuffix)
    {
      name += "_Method";
    }

    return name;
  }

  public String getRealName()
  {
    return _method.getDisplayName();
  }

  @Override
  public InvocationType getMethodType()
  {
    return InvocationType.METHOD;
  }

  public String getReturnDescription()
  {
    return ExternalEntityUtil.convertJavaDoc(AnnotationReflectUtil.evalReturnDescription(_method));
  }

  public boolean isStatic()
  {
    return _method.isStatic();
  }

  /**
   * True only for generic method infos that declare at least one type variable; a null or empty
   * array counts as non-generic.
   */
  public boolean isGeneric()
  {
    boolean isGeneric = false;
    if (_method instanceof IGenericMethodInfo)
    {
      IGenericTypeVariable[] typeVariables = ((IGenericMethodInfo) _method).getTypeVariables();
      isGeneric = typeVariables != null && typeVariables.length > 0;
    }
    return isGeneric;
  }

    @Override
    public String getGenericTypeVariables()
    {
        // Non-generic methods yield an empty string, so callers can always append the result.
        String typeVarables = "";
        if(isGeneric())
        {
            IGenericTypeVariable[] typeVariables = ((IGenericMethodInfo) _method).getTypeVariables();
            typeVarables = ExternalEntityUtil.getGenericTypeVariables(typeVariables);
        }
        return typeVarables;
    }

    @Override
  protected void init(IAttributedFeatureInfo feature)
  {
    // Rejects anything that is not an IMethodInfo before super.init and the cast below run.
    Throw.illegalArgumentUnless(feature instanceof IMethodInfo ? null : "Must initialize with an IMethodInfo");
    super.init(feature);
    IMethodInfo method = (IMethodInfo) feature;
    _method = method;

    calculateReturnType(method);
  }

  protected IParameterInfo[] getParamInfoFromFeature()
  {
    IParameterInfo[] params;

    if (_method instanceof IJavaMethodInfo)
    {
      params = _method.getParameters();
    }
    else
    {
      params = _method.getParameters();
    }

    // A null parameter array becomes an empty one, so callers never have to check for null.
    return params == null ? new IParameterInfo[0] : params;
  }

  protected Collection<IExceptionInfo> getExceptionInfoFromFeature()
  {
    // Null exceptions become an empty list rather than null.
    return _method.getExceptions() == null ? Collections.<IExceptionInfo>emptyList() : _method.getExceptions();
  }

  private void calculateReturnType(IMethodInfo method)
  {
    // A missing return type defaults to primitive void, but for Java method infos the
    // Java-declared return type then replaces it.
    IType retType = method.getReturnType();

    if (retType == null)
    {
      retType = JavaTypes.pVOID();
    }

    if (method instanceof IJavaMethodInfo)
    {
      IJavaMethodInfo javaMethod = (IJavaMethodInfo) method;
      retType = javaMethod.getReturnType();
    }

    // Passes true as the TypeBridge flag, the same slot that ExternalMethodParameter fills with
    // rawTypeOnly.
    IExternalTypeRef retTypeRef = new TypeBridge(retType, true);

    _returnType = retTypeRef;

  }

  public String toString()
  {
    return _method.toString();
  }
}
