// Stands in for the platform's type helpers.
package gw.api.util;

import gw.lang.reflect.IType;

public final class TypeUtil {
  private TypeUtil() {
  }

  /**
   * Whether a value of the type is one of the other: by declaration (supertypes, interfaces), or by
   * structure for a structure type, which the type system here has none of.
   */
  public static boolean isNominallyOrStructurallyAssignable(IType to, IType from) {
    return to.isAssignableFrom(from);
  }
}
