/*
 * Turns one reflected feature, such as a constructor, into the parameter list and the checked and
 * unchecked exception lists that code generation uses. The constructor runs init,
 * compileParameters, compileExceptions and ensureUniqueParameterNames in that order. Subclasses
 * supply the raw infos through the two abstract getters, and may override init to keep their own
 * reference to the feature. Exceptions are sorted into checked or unchecked by loading their class
 * by name, and getExceptions merges both lists into one sorted copy.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.IAttributedFeatureInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IParameterInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractExternalFeatureWithParams implements IExternalFeatureWithParams {
  private IAttributedFeatureInfo _feature;
  private List<IExternalParam> _params;
  private List<ExternalMethodException> _checkedExceptions;
  private List<ExternalMethodException> _uncheckedExceptions;
  private boolean _rawParameterTypesOnly;

  /**
   * The order matters: init creates the lists that the compile steps append to, and renaming runs
   * last so it sees every parameter; subclass getters are called from here, so any state they read
   * must be set inside init.
   */
  protected AbstractExternalFeatureWithParams(IAttributedFeatureInfo featureInfo, boolean rawParameterTypesOnly) {
    _rawParameterTypesOnly = rawParameterTypesOnly;
    init(featureInfo);
    compileParameters();
    compileExceptions();
    ensureUniqueParameterNames();
  }

  @Override
  public List<IExternalParam> getParameters() {
    return _params;
  }

  public List<ExternalMethodException> getCheckedExceptions() {
    return _checkedExceptions;
  }

  public List<ExternalMethodException> getUncheckedExceptions() {
    return _uncheckedExceptions;
  }

  /**
   * Builds a fresh list on each call, so sorting it with the comparator never reorders the stored
   * checked and unchecked lists.
   */
  public List<ExternalMethodException> getExceptions() {
    List<ExternalMethodException> exceptions = new ArrayList<ExternalMethodException>(_uncheckedExceptions);
    exceptions.addAll(_checkedExceptions);
    Collections.sort(exceptions, ExternalMethodException._COMP);
    return exceptions;
  }

  @Override
  public String getDescription() {
    return ExternalEntityUtil.convertJavaDoc(_feature.getDescription());
  }

  @Override
  public boolean isDeprecated() {
    return _feature.isDeprecated();
  }

  @Override
  public String getDeprecatedText() {
    return ExternalEntityUtil.convertJavaDoc(_feature.getDeprecatedReason());
  }

  protected void compileParameters() {
    for(IParameterInfo parameterInfo : getParamInfoFromFeature()) {
      _params.add(new ExternalMethodParameter(parameterInfo, _rawParameterTypesOnly));
    }
  }

  /**
   * Each exception goes into exactly one of the two lists, keeping the order the feature returned.
   */
  protected void compileExceptions() {
    for (IExceptionInfo exception : getExceptionInfoFromFeature()) {
      if(isCheckedException(exception)) {
        _checkedExceptions.add(new ExternalMethodException(exception));
      } else {
        _uncheckedExceptions.add(new ExternalMethodException(exception));
      }
    }
  }

  protected void init(IAttributedFeatureInfo feature) {
    _feature = feature;
    _params = new ArrayList<IExternalParam>();
    _checkedExceptions = new ArrayList<ExternalMethodException>();
    _uncheckedExceptions = new ArrayList<ExternalMethodException>();
  }
  protected abstract IParameterInfo[] getParamInfoFromFeature();
  protected abstract Collection<IExceptionInfo> getExceptionInfoFromFeature();

 /**
   * Makes sure all parameter names are legal identifiers and unique, replacing
   * offending names with generated "paramN" names, so the generated code stays valid.
   */
  private void ensureUniqueParameterNames() {
    int i = 1;
    Set<String> paramNames = new HashSet<String>();
    for (IExternalParam param : _params) {
      String paramName = param.getName();
      if (!isLegalIdentifier(paramName)) {
        paramName = "param" + i;
        i++;
      }
      // One counter serves both the illegal and the duplicate case, so generated names never
      // repeat; for example names "x-y" and "param1" become "param1" (counter 2), then "param2"
      // because "param1" is taken.
      while (paramNames.contains(paramName)) {
        paramName = "param" + i;
        i++;
      }
      paramNames.add(paramName);
      param.setName(paramName);
    }
  }

  /**
   * Tests each character with isJavaIdentifierPart only, so an empty name yields true and keeps
   * its name.
   */
  private boolean isLegalIdentifier(String paramName) {
    char[] chars = paramName.toCharArray();
    for (char aChar : chars) {
      if (!Character.isJavaIdentifierPart(aChar)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checked means a subclass of Exception but not of RuntimeException, so Error subclasses count
   * as unchecked; if the class cannot be loaded, or any other Exception is thrown, the exception
   * is treated as checked.
   */
  private boolean isCheckedException(IExceptionInfo exception) {
    try {
      Class exceptionClass = Class.forName(exception.getName());
      return Exception.class.isAssignableFrom(exceptionClass) && !RuntimeException.class.isAssignableFrom(exceptionClass);
    } catch (Exception e) {
      return true;
    }
  }

}
