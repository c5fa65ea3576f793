/*
 * Describes one exception declared by a method, giving its display and full names, its converted
 * description and its external type name through a TypeBridge. The static comparator orders
 * exceptions by internal type name.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IType;

import java.util.Comparator;

public class ExternalMethodException implements IExternalFeature
{
  private IExceptionInfo _data;
  private TypeBridge _type;
  
  public ExternalMethodException(IExceptionInfo data)
  {
    _data = data;
    // The bridge is built once, with false for the second flag.
    _type = new TypeBridge(_data.getExceptionType(), false);
  }

  public String getName()
  {
    return _data.getDisplayName();
  }

  public String getFullName()
  {
    return _data.getName();
  }

  public String getDescription()
  {
    return ExternalEntityUtil.convertJavaDoc(_data.getDescription());
  }

  public String getTypeName()
  {
    return _type.getName();
  }

  public String getInternalTypeName()
  {
    return _data.getExceptionType().getName();
  }

  public IType getType()
  {
    return _type.getType();
  }

  /**
   * Null entries sort before non-null ones; otherwise the order follows the internal exception
   * type names.
   */
  static Comparator<ExternalMethodException> _COMP=new Comparator<ExternalMethodException>()
  {
    public int compare(ExternalMethodException param1, ExternalMethodException param2)
    {
      if(param1==null) return(-1);
      if(param2==null) return(1);
      return(param1.getInternalTypeName().compareTo(param2.getInternalTypeName()));
    }


  };

}
