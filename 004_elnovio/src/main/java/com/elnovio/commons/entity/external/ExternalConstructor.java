/*
 * Models a constructor for external code generation: parameters use raw types only, and the name
 * is the owning external code's name. The overridden init validates the feature and stores it as a
 * constructor before the base constructor's compile steps call the two getters that read it. The
 * constructor counts as generic when it or its owner type declares type variables, and both sets
 * are merged by name.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.util.Throw;

import gw.lang.reflect.IAttributedFeatureInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IGenericMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.java.IJavaConstructorInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

public class ExternalConstructor extends AbstractExternalFeatureWithParams implements IExternalConstructor {

  /**
   * Assigned inside init, which the base constructor calls; it has no initializer, so the value
   * set there survives once the base constructor returns.
   */
  private IConstructorInfo _constructor;
  private String _name;

  public ExternalConstructor(IExternalCode context, IConstructorInfo constructor) {
    // The true flag makes each parameter use raw types; the name is copied from context after the
    // base constructor has finished compiling.
    super(constructor, true);
    _name = context.getName();
  }

  public String getName() {return _name;}

  /**
   * The owner's type variables count too, so any constructor of a generic Foo<T> is reported as
   * generic.
   */
  public boolean isGeneric() {
    return !getVisibleTypeVariables().isEmpty();
  }

  public String getGenericTypeVariables() {
    Collection<IGenericTypeVariable> typeVars = getVisibleTypeVariables();
    return ExternalEntityUtil.getGenericTypeVariables(typeVars.toArray(new IGenericTypeVariable[typeVars.size()]));
  }

  private Collection<IGenericTypeVariable> getVisibleTypeVariables() {
    // type variables are keyed by name, so the constructor's own type variables take precedence
    // over same-named type variables of the owner type; insertion order is kept
    LinkedHashMap<String, IGenericTypeVariable> typeVarsByName = new LinkedHashMap<String, IGenericTypeVariable>();
    if (_constructor instanceof IGenericMethodInfo) {
      IGenericTypeVariable[] constructorTypeVars = ((IGenericMethodInfo)_constructor).getTypeVariables();
      if(constructorTypeVars != null) {
        for(IGenericTypeVariable typeVar : constructorTypeVars) {
          typeVarsByName.put(typeVar.getName(), typeVar);
        }
      }
    }
    IGenericTypeVariable[] ownerTypeVars = _constructor.getOwnersType().getGenericTypeVariables();
    if(ownerTypeVars != null) {
      for(IGenericTypeVariable typeVar : ownerTypeVars) {
        String name = typeVar.getName();
        if (!typeVarsByName.containsKey(name)) {
          typeVarsByName.put(name, typeVar);
        }
      }
    }
    // Insertion order puts the constructor's variables first, then any owner variables not yet
    // listed; a constructor <T> in Foo<T, U> yields the constructor's T, then U.
    return typeVarsByName.values();
  }

  @Override
  protected void init(IAttributedFeatureInfo feature) {
    Throw.illegalArgumentUnless(feature instanceof IConstructorInfo ?
        null :
        "Must initialize with an IMethodInfo");
    super.init(feature);
    _constructor = (IConstructorInfo) feature;
  }

  protected IParameterInfo[] getParamInfoFromFeature() {
    IParameterInfo[] params = _constructor.getParameters();
    if (_constructor instanceof IJavaConstructorInfo) {
      // use generic parameters in order to display type parameters on generic params
      params = ((IJavaConstructorInfo) _constructor).getGenericParameters();
    }
    // A null parameter array becomes an empty array, so compileParameters can loop over it without
    // a null check.
    return (params == null ? new IParameterInfo[0] : params);
  }

  protected Collection<IExceptionInfo> getExceptionInfoFromFeature() {
    // A null exception collection becomes an empty list, so compileExceptions can loop over it
    // without a null check.
    return _constructor.getExceptions()==null ? Collections.<IExceptionInfo>emptyList():_constructor.getExceptions();
  }

}
