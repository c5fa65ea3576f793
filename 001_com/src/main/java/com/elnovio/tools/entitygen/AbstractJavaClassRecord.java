/*
 * Supplies getMethods for class records: it takes the subclass's raw method list and sorts that
 * same list in place by name, then by parameter types.
 */
package com.elnovio.tools.entitygen;

import java.util.Collections;
import java.util.List;

public abstract class AbstractJavaClassRecord<T extends AbstractJavaMethodRecord> implements IJavaClassRecord {

  public final List<T> getMethods() {
    List<T> method = getRawListOfMethods();
    Collections.sort(method, new AbstractJavaMethodRecord.MethodComparator());
    return method;
  }

  protected abstract List<T> getRawListOfMethods();
}
