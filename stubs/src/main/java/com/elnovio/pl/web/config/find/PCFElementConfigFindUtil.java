// Stand-in for the platform's search of PCF element configurations.
package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.config.PCFElementConfig;

import java.util.ArrayList;
import java.util.List;

public class PCFElementConfigFindUtil {
  private PCFElementConfigFindUtil() {
  }

  /** The configurations below the given one that are of the class, in document order. */
  public static <T> List<T> findDescendents(PCFElementConfig config, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (PCFElementConfig child : config.getChildren()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      found.addAll(findDescendents(child, type));
    }
    return found;
  }
}
