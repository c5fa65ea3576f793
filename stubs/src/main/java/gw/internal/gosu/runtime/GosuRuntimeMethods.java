// Stand-in for the Gosu runtime's helpers of compiled Gosu code: the type of an object.
package gw.internal.gosu.runtime;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public final class GosuRuntimeMethods {
  private GosuRuntimeMethods() {
  }

  public static IType getType(Object object) {
    return TypeSystem.get(object.getClass());
  }
}
