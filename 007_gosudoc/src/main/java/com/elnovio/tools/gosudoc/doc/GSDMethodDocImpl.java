/*
 * Documents a method. initialize resolves the return type, then hands the parameters, param tags
 * and description to the shared executable-member setup, and adds a return tag last. returnType()
 * is null until initialize has run.
 */
package com.elnovio.tools.gosudoc.doc;

import com.elnovio.tools.gosudoc.misc.GSDReturnValueTag;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Type;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;

/**
 * Represents a Java <code>MethodDoc</code>
 */
public class GSDMethodDocImpl extends GSDExecutableMemberDocImpl implements MethodDoc {
  protected IMethodInfo _iMethodInfo;
  private Type _returnType;

  public GSDMethodDocImpl(IType ownersIntrinsicType, IMethodInfo iMethodInfo, GSDRootDocImpl rootDoc, GSDClassDocImpl clazz) {
    // The name is the method info's display name.
    super(calculateFeatureName(iMethodInfo), rootDoc, clazz, ownersIntrinsicType);
    _iMethodInfo = iMethodInfo;
    // Also set as the feature info, so the modifier checks and isDeclaredVisibleMember read the
    // method's own values.
    _featureInfo = iMethodInfo;
  }

  public boolean isMethod() {
    return true;
  }

  public boolean isAbstract() {
    return _iMethodInfo.isAbstract();
  }

  public Type returnType() {
    return _returnType;
  }

  protected void initialize() {
    _returnType = _rootDoc.getType(_iMethodInfo.getReturnType(), this);
    initialize(processParameterInfos(_iMethodInfo.getParameters()), _iMethodInfo.getDescription(),
        createParamTags(_iMethodInfo.getParameters()));
    // Without a return description there is no return tag, and tags(kind) finds none for it.
    if (_iMethodInfo.getReturnDescription() != null) {
      addTag(new GSDReturnValueTag(this, _iMethodInfo.getReturnDescription()));
    }
  }

  @Override
  public boolean shouldBeIncluded() {
    return super.shouldBeIncluded() && isDeclaredVisibleMember();
  }
}
