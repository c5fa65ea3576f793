/*
 * Adapts a QDox JavaParameter, passing through its type and varargs flag; its name comes from the
 * position numbering in AbstractJavaParameterRecord, such as o1.
 */
package com.elnovio.tools.entitygen.qdox;

import com.elnovio.tools.entitygen.AbstractJavaParameterRecord;
import com.thoughtworks.qdox.model.JavaParameter;

public class QDoxJavaParameterRecord extends AbstractJavaParameterRecord {
  private JavaParameter _param;

  public QDoxJavaParameterRecord(JavaParameter param) {
    _param = param;
  }

  public QDoxJavaTypeRecord getType() {
    return new QDoxJavaTypeRecord(_param.getType());
  }

  public boolean isVarArgs() {
    return _param.isVarArgs();
  }
}
