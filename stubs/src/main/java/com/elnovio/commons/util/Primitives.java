// Stands in for the platform's helper on primitive types and the classes that box them.
package com.elnovio.commons.util;

import java.util.Map;

public final class Primitives {
  private static final Map<Class<?>, Class<?>> PRIMITIVE_OF_BOX = Map.of(Boolean.class, boolean.class,
      Byte.class, byte.class, Character.class, char.class, Short.class, short.class, Integer.class, int.class,
      Long.class, long.class, Float.class, float.class, Double.class, double.class, Void.class, void.class);

  private Primitives() {
  }

  public static boolean isBoxType(Class<?> type) {
    return PRIMITIVE_OF_BOX.containsKey(type);
  }

  /** The primitive type the class boxes, or null. */
  public static Class<?> primitiveTypeFromBoxType(Class<?> boxType) {
    return PRIMITIVE_OF_BOX.get(boxType);
  }
}
