/*
 * Describes a Java constructor for generation, named after the class that owns it. Parameters and
 * exceptions are read from the wrapped constructor info through the base class hooks, using raw
 * parameter types. The type variables shown are the constructor's own, followed by the owner
 * type's.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.IAttributedFeatureInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IGenericMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.pl.util.Throw;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Defines everything that gets generated from a Java Constructor
 */
public class ExternalConstructor
    extends AbstractExternalFeatureWithParams
    implements IExternalConstructor
{

  private IConstructorInfo _constructor;
  private String _name;

  public ExternalConstructor(IExternalCode context, IConstructorInfo constructor)
  {
    // The super constructor calls the init override below, which stores _constructor before
    // parameters and exceptions are read from it.
    super(constructor, true);
    _name = context.getName();
  }

  public String getName()
  {
    return _name;
  }

  public boolean isGeneric() {
    return !getVisibleTypeVariables().isEmpty();
  }

  public String getGenericTypeVariables() {
    Collection<IGenericTypeVariable> typeVars = getVisibleTypeVariables();
    return ExternalEntityUtil.getGenericTypeVariables(
            typeVars.toArray(new IGenericTypeVariable[typeVars.size()]));
  }

  private Collection<IGenericTypeVariable> getVisibleTypeVariables() {
    // Constructor variables go in first and keep their place; an owner variable is added only if
    // no constructor variable has its name. For a constructor <T> on a class <T, U>, the result is
    // T from the constructor, then U.
    LinkedHashMap<String, IGenericTypeVariable> typeVarsByName = new LinkedHashMap<String, IGenericTypeVariable>();
    if(_constructor instanceof IGenericMethodInfo) {
      IGenericTypeVariable[] constructorTypeVars = ((IGenericMethodInfo)_constructor).getTypeVariables();
      if (constructorTypeVars != null) {
        for (IGenericTypeVariable typeVar : constructorTypeVars) {
          typeVarsByName.put(typeVar.getName(), typeVar);
        }
      }
    }

    IGenericTypeVariable[] ownerTypeVars = _constructor.getOwnersType().getGenericTypeVariables();
    if(ownerTypeVars != null) {
      for(IGenericTypeVariable typeVar : ownerTypeVars) {
        String name = typeVar.getName();
        if(!typeVarsByName.containsKey(name)) {
          typeVarsByName.put(name, typeVar);
        }
      }
    }
    return typeVarsByName.values();
  }

  protected void init(IAttributedFeatureInfo feature)
  {
    Throw.illegalArgumentUnless(feature instanceof IConstructorInfo ? null : "Must initialize with an IMethodInfo");
    super.init(feature);

    _constructor = (IConstructorInfo)feature;
  }

  protected IParameterInfo[] getParamInfoFromFeature()
  {
    IParameterInfo[] params = _constructor.getParameters();
    // A null array from the info becomes an empty one so compileParameters can loop over it.
    return params == null ? new IParameterInfo[0] : params;
  }

  @Override
  protected Collection<IExceptionInfo> getExceptionInfoFromFeature() {
    return _constructor.getExceptions() == null ? Collections.<IExceptionInfo>emptyList() : _constructor.getExceptions();
  }


}
