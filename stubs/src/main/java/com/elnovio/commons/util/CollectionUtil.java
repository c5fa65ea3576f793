// Stands in for the platform's collection helper.
package com.elnovio.commons.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class CollectionUtil {
  private CollectionUtil() {
  }

  /** The elements' text, in order, with the separator between them. */
  public static String join(Collection<?> elements, String separator) {
    return elements.stream().map(String::valueOf).collect(Collectors.joining(separator));
  }

  /** Each element transformed, in order. */
  public static <F, T> List<T> transformList(List<F> elements, Transformer<F, T> transformer) {
    List<T> result = new ArrayList<>(elements.size());
    for (F element : elements) {
      result.add(transformer.transform(element));
    }
    return result;
  }
}
