/*
 * Documents a property as a field. The property info is kept both as _iPropertyInfo and as
 * _featureInfo, so the modifier checks read the property's own modifiers. type() stays null until
 * initialize resolves the type and adds the description.
 */
package com.elnovio.tools.gosudoc.doc;

import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.Type;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

/**
 * Represents a property as a Java <code>FieldDoc</code>
 */
public class GSDFieldDocImpl extends GSDProgramElementDocImpl implements FieldDoc {
  protected IPropertyInfo _iPropertyInfo;
  private Type _type;

  public GSDFieldDocImpl(IType ownersIntrinsicType, IPropertyInfo iPropertyInfo, GSDRootDocImpl rootDoc, GSDClassDocImpl clazz) {
    super(iPropertyInfo.getName(), rootDoc, ownersIntrinsicType);
    _clazz = clazz;
    _iPropertyInfo = iPropertyInfo;
    _featureInfo = iPropertyInfo;
  }

  public boolean isField() {
    return true;
  }

  public Type type() {
    return _type;
  }

  protected void initialize() {
    _type = _rootDoc.getType(_iPropertyInfo.getFeatureType(), this);
    if (_iPropertyInfo.getDescription() != null) {
      addTextComments(_iPropertyInfo.getDescription());
    }
  }

  @Override
  public boolean shouldBeIncluded() {
    // Also requires that the property is declared in the owner type and is public or protected.
    return super.shouldBeIncluded() && isDeclaredVisibleMember();
  }
}
