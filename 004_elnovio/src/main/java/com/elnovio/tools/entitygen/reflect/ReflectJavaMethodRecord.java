/*
 * Reflection-based counterpart of the QDox method record, adapting a loaded
 * java.lang.reflect.Method to AbstractJavaMethodRecord. Return, parameter and exception types are
 * each wrapped in new reflection records per call.
 */
package com.elnovio.tools.entitygen.reflect;

import com.elnovio.tools.entitygen.AbstractJavaMethodRecord;
import com.elnovio.tools.entitygen.IJavaTypeRecord;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectJavaMethodRecord extends AbstractJavaMethodRecord<ReflectJavaParameterRecord> {
  private Method _method;

  public ReflectJavaMethodRecord(Method method) {
    _method = method;
  }

  public String getName(){
    return _method.getName();
  }

  public ReflectJavaTypeRecord getReturnType() {
    return new ReflectJavaTypeRecord(_method.getReturnType());
  }

  /**
   * Parameter records are built from Class objects alone, so they carry no parameter names; order
   * follows getParameterTypes.
   */
  public List<ReflectJavaParameterRecord> getRawListOfParameters() {
    List<ReflectJavaParameterRecord> params = new ArrayList<ReflectJavaParameterRecord>();

    for ( Class param : _method.getParameterTypes() ) {
      params.add(new ReflectJavaParameterRecord(param));
    }

    return params;
  }

  /**
   * Only declared checked and unchecked types from the throws clause are returned, in declaration
   * order.
   */
  public List<IJavaTypeRecord> getExceptions() {
    List<IJavaTypeRecord> ret = new ArrayList<IJavaTypeRecord>();

    for ( Class<?> aClass : _method.getExceptionTypes() ) {
      ret.add(new ReflectJavaTypeRecord(aClass));
    }

    return ret;
  }
}
