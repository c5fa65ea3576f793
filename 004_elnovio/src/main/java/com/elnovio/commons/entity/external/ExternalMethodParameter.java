/*
 * Wraps one reflected method parameter with a usable name, a bridged type reference and a
 * converted description for generated code.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.IParameterInfo;

public class ExternalMethodParameter implements IExternalParam {

  private IParameterInfo _param;
  private String _name;
  private TypeBridge _paramType;

  public ExternalMethodParameter(IParameterInfo param, boolean rawTypeOnly) {
    _param = param;
    _name = _param.getName();
    // A parameter whose name equals its type's relative name is renamed "param", so a parameter
    // named "String" of type String becomes "param".
    if (_name.equals(_param.getFeatureType().getRelativeName())) {
      _name = "param";
    }
    _paramType = new TypeBridge(_param.getFeatureType(), rawTypeOnly);
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getTypeName() {
    return _paramType.getName();
  }

  /**
   * This reads the name through the bridged type, while getInternalName reads it from the
   * parameter's own feature type.
   */
  public String getInternalTypeName() {
    return _paramType.getType().getName();
  }

  public String getDescription() {
    return ExternalEntityUtil.convertJavaDoc(_param.getDescription());
  }

  public IExternalTypeRef getType() {
    return _paramType;
  }

  public String getInternalName() {
    return _param.getFeatureType().getName();
  }
}
