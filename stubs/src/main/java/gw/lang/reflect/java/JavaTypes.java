// Stand-in for the Gosu type system's short cuts to common Java types.
package gw.lang.reflect.java;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import javax.xml.namespace.QName;

public final class JavaTypes {
  private JavaTypes() {
  }

  public static IType QNAME() {
    return TypeSystem.get(QName.class);
  }

  public static IType pVOID() {
    return TypeSystem.get(void.class);
  }
}
