/*
 * Gives method records numbered parameters and an ordering: getParameters stamps positions 1..n
 * onto the subclass's raw list, and MethodComparator orders methods by name, then by parameter
 * types.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.util.OrderedCollectionComparator;

import java.util.Comparator;
import java.util.List;

public abstract class AbstractJavaMethodRecord<T extends AbstractJavaParameterRecord> implements IJavaMethodRecord {

  public final List<T> getParameters() {
    List<T> param = getRawListOfParameters();
    int i = 0;
    for (T p : param) {
      // Pre-increment numbers from 1, so a two-parameter method gets the names o1 and o2.
      p.setPosition(++i);
    }
    return param;
  }

  protected abstract List<T> getRawListOfParameters();

  static class MethodComparator implements Comparator<IJavaMethodRecord> {
    public int compare(IJavaMethodRecord o1, IJavaMethodRecord o2) {
      int cmp = o1.getName().compareTo(o2.getName());
      if (cmp == 0) {
        cmp = new OrderedCollectionComparator(new AbstractJavaParameterRecord.ParameterComparator()).compare(o1.getParameters(), o2.getParameters());
      }
      return cmp;
    }
  }
}
