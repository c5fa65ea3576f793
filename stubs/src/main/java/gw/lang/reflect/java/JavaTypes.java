// Stand-in for the Gosu type system's Java types by name, kept to those the tools ask for.
package gw.lang.reflect.java;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public final class JavaTypes {
  private JavaTypes() {
  }

  public static IJavaType STRING() {
    return (IJavaType) TypeSystem.get(String.class);
  }

  public static IJavaType ITERABLE() {
    return (IJavaType) TypeSystem.get(Iterable.class);
  }
}
