/*
 * Models a Java method or constructor as input for generated code. The constructor stores the
 * feature and wraps each parameter. It then splits the declared exceptions into checked and
 * unchecked lists, and finally renames parameters so every name is a legal, distinct identifier.
 * Subclasses supply the raw parameters and exceptions through the two abstract hooks, and may
 * override init, which runs from this constructor before any subclass constructor body. The lists
 * are built once here and the getters return them directly.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.AnnotationReflectUtil;
import gw.lang.reflect.IAttributedFeatureInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IParameterInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for ExternalMethod and ExternalConstructor
 * which both define methods with parameters and checked & unchecked exceptions.
 */
public abstract class AbstractExternalFeatureWithParams
    implements IExternalFeatureWithParams
{

  /**
   * The underlying Java method or constructor we are defining
   */
  private IAttributedFeatureInfo _feature;

  /** Deterministic set of parameters, in order. */
  private List<IExternalParam> _params;

  /**
   * Both lists keep the order in which the feature reports its exceptions; only getExceptions
   * sorts.
   */
  private List<ExternalMethodException> _checkedExceptions;
  private List<ExternalMethodException> _uncheckedExceptions;

  private boolean _rawParameterTypesOnly;



  protected AbstractExternalFeatureWithParams(IAttributedFeatureInfo featureInfo, boolean rawParameterTypesOnly)
  {
    // Set before init and compileParameters because each ExternalMethodParameter is created with
    // this flag.
    _rawParameterTypesOnly = rawParameterTypesOnly;
    // init must come first: it creates the lists the compile steps fill, and subclass overrides of
    // it set the fields the abstract hooks read.
    init(featureInfo);
    compileParameters();
    compileExceptions();
    // Renaming runs last so it sees every parameter already wrapped.
    ensureUniqueParameterNames();
  }

  public List<IExternalParam> getParameters()
  {
    return _params;
  }

  public List<ExternalMethodException> getCheckedExceptions()
  {
    return _checkedExceptions;
  }

  public List<ExternalMethodException> getUncheckedExceptions()
  {
    return _uncheckedExceptions;
  }

  public List<ExternalMethodException> getExceptions() {
    // Returns a new sorted list on each call, with unchecked exceptions added before checked ones,
    // so callers can modify it without touching the stored lists.
    List<ExternalMethodException> exceptions = new ArrayList<ExternalMethodException>(_uncheckedExceptions);
    exceptions.addAll(_checkedExceptions);
    Collections.sort(exceptions, ExternalMethodException._COMP);
    return exceptions;
  }


  public String getDescription()
  {
    return ExternalEntityUtil.convertJavaDoc(_feature.getDescription());
  }

  public boolean isDeprecated()
  {
    return _feature.isDeprecated();
  }

  public String getDeprecatedText()
  {
    return ExternalEntityUtil.convertJavaDoc(AnnotationReflectUtil.evalDeprecationReason(_feature));
  }

  protected void compileParameters()
  {
    for (IParameterInfo parameterInfo : getParamInfoFromFeature())
    {
      _params.add(new ExternalMethodParameter(parameterInfo, _rawParameterTypesOnly));
    }
  }


  protected void compileExceptions()
  {
    for (IExceptionInfo exception : getExceptionInfoFromFeature())
    {
      if (isCheckedException(exception))
      {
        _checkedExceptions.add(new ExternalMethodException(exception));
      }
      else
      {
        _uncheckedExceptions.add(new ExternalMethodException(exception));
      }
    }
  }


  protected void init(IAttributedFeatureInfo feature)
  {
    _feature = feature;
    _params = new ArrayList<IExternalParam>();
    _checkedExceptions = new ArrayList<ExternalMethodException>();
    _uncheckedExceptions = new ArrayList<ExternalMethodException>();
  }

  protected abstract IParameterInfo[] getParamInfoFromFeature();

  protected abstract Collection<IExceptionInfo> getExceptionInfoFromFeature();


  /**
   * Replaces parameter names that are not legal identifiers, or that are already taken,
   * with generated names ("param1", "param2", ...).
   */
  private void ensureUniqueParameterNames()
  {
    // One counter serves all generated names, so the names a, a, x y become a, param1, param2. The
    // while loop also skips a generated name already taken, so param1 followed by ? gives param1,
    // param2.
    int i = 1;
    Set<String> paramNames = new HashSet<String>();
    for (IExternalParam param : _params)
    {
      String paramName = param.getName();
      if(!isLegalIdentifier(paramName))
        paramName = "param" + i++;
      while (paramNames.contains(paramName)) {
        paramName = "param" + i++;
      }
      paramNames.add(paramName);

      param.setName(paramName);
    }
  }

  private boolean isLegalIdentifier(String paramName) {
    // Accepts a name when every character may appear inside a Java identifier; it does not check
    // whether the first character may start one.
    char[] chars = paramName.toCharArray();
    for(char aChar : chars) {
      if(!Character.isJavaIdentifierPart(aChar)) {
        return false;
      }
    }
    return true;
  }

  private boolean isCheckedException(IExceptionInfo exception)
  {
    try {
      // Errors and other Throwables that are not Exceptions count as unchecked, and a class that
      // cannot be loaded by name is treated as checked.
      Class exceptionClass = Class.forName(exception.getName());
      return Exception.class.isAssignableFrom(exceptionClass) &&
             !RuntimeException.class.isAssignableFrom(exceptionClass);
    } catch (Exception e) {
      return true;
    }
  }



}
