// Stands in for the platform's collection helper.
package com.elnovio.commons.util;

import java.util.Collection;
import java.util.stream.Collectors;

public class CollectionUtil {
  private CollectionUtil() {
  }

  /** The elements' text, in order, with the separator between them. */
  public static String join(Collection<?> elements, String separator) {
    return elements.stream().map(String::valueOf).collect(Collectors.joining(separator));
  }
}
