/*
 * Adapts a QDox JavaClass to the class-record interface, wrapping its methods and implemented
 * interfaces in new record objects on every call.
 */
package com.elnovio.tools.entitygen.qdox;

import com.elnovio.tools.entitygen.AbstractJavaClassRecord;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;

import java.util.ArrayList;
import java.util.List;

public class QDoxJavaClassRecord extends AbstractJavaClassRecord<QDoxJavaMethodRecord> {
  private JavaClass _class;

  public QDoxJavaClassRecord(JavaClass javaClass) {
    _class = javaClass;
  }

  public JavaClass getJavaClass() {
    return _class;
  }

  public String getSimpleName() {
    return _class.getName();
  }

  public String getFullyQualifiedName() {
    return _class.getFullyQualifiedName();
  }

  /**
   * Builds a fresh list each call, so the in-place sort in getMethods never touches QDox's own
   * array or an earlier result.
   */
  protected List<QDoxJavaMethodRecord> getRawListOfMethods() {
    List<QDoxJavaMethodRecord> methods = new ArrayList<QDoxJavaMethodRecord>();
    for (JavaMethod method : _class.getMethods()) {
      methods.add(new QDoxJavaMethodRecord(method));
    }
    return methods;
  }

  public List<QDoxJavaClassRecord> getImplementedInterfaces() {
    List<QDoxJavaClassRecord> ifaces = new ArrayList<QDoxJavaClassRecord>();
    // Each interface becomes its own class record, so its methods and interfaces are reachable the
    // same way.
    for (JavaClass iface : _class.getImplementedInterfaces()) {
      ifaces.add(new QDoxJavaClassRecord(iface));
    }
    return ifaces;
  }
}
