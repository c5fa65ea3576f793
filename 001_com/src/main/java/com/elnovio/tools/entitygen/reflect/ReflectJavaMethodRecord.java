/*
 * Wraps a reflected Method so the entity generator can read its name, return type, parameter types
 * and checked exception types; each getter builds fresh type or parameter wrappers on every call.
 */
package com.elnovio.tools.entitygen.reflect;

import com.elnovio.tools.entitygen.AbstractJavaMethodRecord;
import com.elnovio.tools.entitygen.IJavaTypeRecord;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReflectJavaMethodRecord
  extends AbstractJavaMethodRecord<ReflectJavaParameterRecord>
{
  private Method _method;

  public ReflectJavaMethodRecord( Method method )
  {
    _method = method;
  }

  @Override
  public String getName()
  {
    return _method.getName();
  }

  @Override
  public ReflectJavaTypeRecord getReturnType()
  {
    return new ReflectJavaTypeRecord( _method.getReturnType() );
  }

  @Override
  public List<ReflectJavaParameterRecord> getRawListOfParameters()
  {
    List<ReflectJavaParameterRecord> params = new ArrayList<>();
    // One parameter record per declared parameter type, in declaration order.
    for( Class param : _method.getParameterTypes() )
    {
      params.add( new ReflectJavaParameterRecord( param ) );
    }
    return params;
  }

  @Override
  public List<IJavaTypeRecord> getExceptions()
  {
    List<IJavaTypeRecord> ret = new ArrayList<>();
    for (Class<?> aClass : _method.getExceptionTypes() )
    {
      ret.add( new ReflectJavaTypeRecord( aClass ) );
    }
    // Sorting by getValue makes the order independent of the throws clause, e.g.
    // java.io.IOException comes before java.lang.Exception as plain strings.
    Collections.sort(ret, new Comparator<IJavaTypeRecord>() {
      @Override
      public int compare(IJavaTypeRecord o1, IJavaTypeRecord o2) {
        return o1.getValue().compareTo(o2.getValue());
      }
    });
    return ret;
  }
}
