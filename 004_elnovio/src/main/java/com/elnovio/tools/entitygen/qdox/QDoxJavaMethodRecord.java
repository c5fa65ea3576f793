/*
 * Adapts a QDox-parsed JavaMethod to the AbstractJavaMethodRecord form, so generator code can read
 * a method's name, return type, parameters and thrown types from source. Each getter wraps the
 * QDox objects in new QDox record instances on every call.
 */
package com.elnovio.tools.entitygen.qdox;

import com.elnovio.tools.entitygen.AbstractJavaMethodRecord;
import com.elnovio.tools.entitygen.IJavaTypeRecord;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;
import com.thoughtworks.qdox.model.Type;

import java.util.ArrayList;
import java.util.List;

public class QDoxJavaMethodRecord extends AbstractJavaMethodRecord<QDoxJavaParameterRecord> {
  private JavaMethod _method;

  public QDoxJavaMethodRecord(JavaMethod method) {
    _method = method;
  }

  public String getName(){
    return _method.getName();
  }

  public QDoxJavaTypeRecord getReturnType() {
    return new QDoxJavaTypeRecord(_method.getReturns());
  }

  /**
   * Builds a new list on each call, keeping QDox's parameter order; an empty parameter array gives
   * an empty list.
   */
  protected List<QDoxJavaParameterRecord> getRawListOfParameters() {
    List<QDoxJavaParameterRecord> params = new ArrayList<QDoxJavaParameterRecord>();

    for ( JavaParameter param : _method.getParameters() ) {
      params.add(new QDoxJavaParameterRecord(param));
    }

    return params;
  }

  /**
   * Each declared exception type is wrapped as a type record, in declaration order.
   */
  public List<IJavaTypeRecord> getExceptions() {
    List<IJavaTypeRecord> ret = new ArrayList<IJavaTypeRecord>();

    for ( Type type : _method.getExceptions() ) {
      ret.add(new QDoxJavaTypeRecord(type));
    }

    return ret;
  }
}
