// Stand-in for the Gosu type system's short cuts to common Java types, kept to those the tools ask
// for.
package gw.lang.reflect.java;

import gw.lang.reflect.TypeSystem;

import javax.xml.namespace.QName;

public final class JavaTypes {
  private JavaTypes() {
  }

  public static IJavaType QNAME() {
    return (IJavaType) TypeSystem.get(QName.class);
  }

  public static IJavaType pVOID() {
    return (IJavaType) TypeSystem.get(void.class);
  }

  public static IJavaType STRING() {
    return (IJavaType) TypeSystem.get(String.class);
  }

  public static IJavaType ITERABLE() {
    return (IJavaType) TypeSystem.get(Iterable.class);
  }
}
