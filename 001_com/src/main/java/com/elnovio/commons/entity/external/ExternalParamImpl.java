/*
 * Holds a parameter name and an external type reference, and answers every type-name query by
 * asking that reference. getInternalName returns the current name, so a rename through setName
 * changes both names, and the description is always empty.
 */
package com.elnovio.commons.entity.external;

/**
 * A simple implementation of IExternalParam.
 */
public class ExternalParamImpl implements IExternalParam {
  private String _name;
  private IExternalTypeRef _paramType;

  public ExternalParamImpl(String name, IExternalTypeRef type) {
    _name = name;
    _paramType = type;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public void setName(String paramName) {
    _name = paramName;
  }

  @Override
  public String getTypeName() {
    return _paramType.getName();
  }

  @Override
  public String getInternalTypeName() {
    // This goes through the reference's IType, so it can differ from getTypeName, which uses the
    // reference's own name.
    return _paramType.getType().getName();
  }

  @Override
  public String getDescription() {
    return "";
  }

  @Override
  public IExternalTypeRef getType() {
    return _paramType;
  }

  @Override
  public String getInternalName() {
    return getName();
  }
}
