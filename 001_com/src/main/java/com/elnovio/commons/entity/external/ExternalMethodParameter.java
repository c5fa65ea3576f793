/*
 * Describes one method parameter for generation, supplying its name, description, and external and
 * internal type names. The external type comes from a TypeBridge built with the caller's
 * rawTypeOnly flag.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.AnnotationReflectUtil;
import gw.lang.reflect.IParameterInfo;

public class ExternalMethodParameter implements IExternalParam
{
  private IParameterInfo _param;
  private String         _name;
  private TypeBridge _paramType;

  public ExternalMethodParameter(IParameterInfo param, boolean rawTypeOnly)
  {
    _param=param;
    _name=_param.getName();
    // A parameter named exactly like its type's relative name, such as one named "Address" of type
    // Address, is renamed "param"; setName can override the name later.
    if(_name.equals(_param.getFeatureType().getRelativeName())) _name = "param";
    _paramType=new TypeBridge(_param.getFeatureType(), rawTypeOnly);
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getTypeName()
  {
      return _paramType.getName();
  }

  /**
   * Reads the name from the bridged type, while getInternalName reads it directly from the
   * parameter's feature type.
   */
  public String getInternalTypeName()
  {
    return _paramType.getType().getName();
  }

  public String getDescription()
  {
    return ExternalEntityUtil.convertJavaDoc( AnnotationReflectUtil.evalParameterDecription( _param ) );
  }

  public IExternalTypeRef getType()
  {
    return _paramType;
  }

    public String getInternalName()
  {
    return _param.getFeatureType().getName();
  }

  
}
