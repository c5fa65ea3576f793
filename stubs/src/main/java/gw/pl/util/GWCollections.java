// Stands in for the platform's collection helper: collections made from their elements.
package gw.pl.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GWCollections {
  private GWCollections() {
  }

  /** A set of the elements, in their order. */
  @SafeVarargs
  public static <T> Set<T> set(T... elements) {
    return new LinkedHashSet<>(Arrays.asList(elements));
  }

  /** An unmodifiable set of the elements, in their order. */
  @SafeVarargs
  public static <T> Set<T> immutableSet(T... elements) {
    return Collections.unmodifiableSet(set(elements));
  }
}
