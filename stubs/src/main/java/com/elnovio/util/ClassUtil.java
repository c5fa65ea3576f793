// Stands in for the platform's helper of bean accessor names: the getter and setter of a property.
package com.elnovio.util;

public final class ClassUtil {
  private ClassUtil() {
  }

  /**
   * "getName" for property "Name" ("isName" for a boolean when isAllowed), the first letter
   * capitalized.
   */
  public static String getGetterName(String propertyName, Class<?> type, boolean isAllowed) {
    boolean bool = type == boolean.class || type == Boolean.class;
    return (bool && isAllowed ? "is" : "get") + capitalize(propertyName);
  }

  /** "setName" for property "Name", the first letter capitalized. */
  public static String getSetterName(String propertyName) {
    return "set" + capitalize(propertyName);
  }

  private static String capitalize(String name) {
    return Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }
}
