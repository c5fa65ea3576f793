/*
 * Adapts a QDox JavaMethod to the method-record interface; return type, parameters and exceptions
 * are wrapped in new record objects on each call, and exceptions come back in a fixed sorted
 * order.
 */
package com.elnovio.tools.entitygen.qdox;

import com.elnovio.tools.entitygen.AbstractJavaMethodRecord;
import com.elnovio.tools.entitygen.IJavaTypeRecord;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;
import com.thoughtworks.qdox.model.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QDoxJavaMethodRecord extends AbstractJavaMethodRecord<QDoxJavaParameterRecord> {
  private JavaMethod _method;

  public QDoxJavaMethodRecord(JavaMethod method) {
    _method = method;
  }

  public String getName() {
    return _method.getName();
  }

  public QDoxJavaTypeRecord getReturnType() {
    return new QDoxJavaTypeRecord(_method.getReturns());
  }

  /**
   * Parameter records are new on each call, so positions stamped by getParameters live only on
   * that call's list.
   */
  protected List<QDoxJavaParameterRecord> getRawListOfParameters() {
    List<QDoxJavaParameterRecord> params = new ArrayList<QDoxJavaParameterRecord>();
    for (JavaParameter param : _method.getParameters()) {
      params.add(new QDoxJavaParameterRecord(param));
    }
    return params;
  }

  public List<IJavaTypeRecord> getExceptions() {
    List<IJavaTypeRecord> ret = new ArrayList<IJavaTypeRecord>();
    for (Type type : _method.getExceptions()) {
      ret.add(new QDoxJavaTypeRecord(type));
    }
    // Sorting by value makes the list independent of declaration order: values java.lang.Exception
    // and java.io.IOException come out with IOException first, since 'i' sorts before 'l'.
    Collections.sort(ret, new Comparator<IJavaTypeRecord>() {
      public int compare(IJavaTypeRecord o1, IJavaTypeRecord o2) {
        return o1.getValue().compareTo(o2.getValue());
      }
    });
    return ret;
  }
}
