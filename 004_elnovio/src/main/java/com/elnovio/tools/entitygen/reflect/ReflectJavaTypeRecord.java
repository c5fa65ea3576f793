/*
 * Describes a loaded Class as a type record by splitting it into a base class name and an array
 * dimension count, the two parts QDoxUtil.getClassFromString takes to rebuild it.
 */
package com.elnovio.tools.entitygen.reflect;

import com.elnovio.tools.entitygen.IJavaTypeRecord;

public class ReflectJavaTypeRecord implements IJavaTypeRecord {
  private Class _class;

  public ReflectJavaTypeRecord(Class clazz) {
    _class = clazz;
  }

  public String getFullyQualifiedClassNameToImport(String packageOfAspect) {
    // clearly no support for inner classes and arrays. We should probably do more here.
    return getValue();
  }

  public String getValue() {
    return getValue(_class);
  }

  /**
   * Peels every array level, so String[][] yields "java.lang.String"; nested classes keep
   * getName's "$" form.
   */
  private static String getValue(Class clazz) {
    if (clazz.isArray()) {
      return getValue(clazz.getComponentType());
    } else {
      return clazz.getName();
    }
  }

  /**
   * Counts array levels down to the component: int[][] gives 2, a non-array gives 0.
   */
  public int getDimensions() {
    int dimensions = 0;
    for (Class c = _class; c.isArray(); c = c.getComponentType()) {
      dimensions++;
    }
    return dimensions;
  }
}
