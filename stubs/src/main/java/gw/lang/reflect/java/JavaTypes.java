// Stand-in for the Gosu type system's short cuts to common Java types, kept to those the tools ask
// for.
package gw.lang.reflect.java;

import gw.lang.IDimension;
import gw.lang.reflect.TypeSystem;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Each method asks TypeSystem.get for one Java class or primitive on every call and casts the
 * result to IJavaType; nothing is cached in this class.
 */
public final class JavaTypes {
  private JavaTypes() {
  }

  public static IJavaType QNAME() {
    return (IJavaType) TypeSystem.get(QName.class);
  }

  public static IJavaType OBJECT() {
    return (IJavaType) TypeSystem.get(Object.class);
  }

  public static IJavaType CLASS() {
    return (IJavaType) TypeSystem.get(Class.class);
  }

  public static IJavaType BOOLEAN() {
    return (IJavaType) TypeSystem.get(Boolean.class);
  }

  public static IJavaType pVOID() {
    return (IJavaType) TypeSystem.get(void.class);
  }

  public static IJavaType STRING() {
    return (IJavaType) TypeSystem.get(String.class);
  }

  public static IJavaType CHAR_SEQUENCE() {
    return (IJavaType) TypeSystem.get(CharSequence.class);
  }

  public static IJavaType CHARACTER() {
    return (IJavaType) TypeSystem.get(Character.class);
  }

  public static IJavaType NUMBER() {
    return (IJavaType) TypeSystem.get(Number.class);
  }

  public static IJavaType BIG_INTEGER() {
    return (IJavaType) TypeSystem.get(BigInteger.class);
  }

  public static IJavaType BIG_DECIMAL() {
    return (IJavaType) TypeSystem.get(BigDecimal.class);
  }

  public static IJavaType IDIMENSION() {
    return (IJavaType) TypeSystem.get(IDimension.class);
  }

  public static IJavaType COMPARABLE() {
    return (IJavaType) TypeSystem.get(Comparable.class);
  }

  public static IJavaType LIST() {
    return (IJavaType) TypeSystem.get(List.class);
  }

  public static IJavaType SET() {
    return (IJavaType) TypeSystem.get(Set.class);
  }

  public static IJavaType pBOOLEAN() {
    return (IJavaType) TypeSystem.get(boolean.class);
  }

  public static IJavaType pBYTE() {
    return (IJavaType) TypeSystem.get(byte.class);
  }

  public static IJavaType pCHAR() {
    return (IJavaType) TypeSystem.get(char.class);
  }

  public static IJavaType pSHORT() {
    return (IJavaType) TypeSystem.get(short.class);
  }

  public static IJavaType pINT() {
    return (IJavaType) TypeSystem.get(int.class);
  }

  public static IJavaType pLONG() {
    return (IJavaType) TypeSystem.get(long.class);
  }

  public static IJavaType pFLOAT() {
    return (IJavaType) TypeSystem.get(float.class);
  }

  public static IJavaType pDOUBLE() {
    return (IJavaType) TypeSystem.get(double.class);
  }

  public static IJavaType ITERABLE() {
    return (IJavaType) TypeSystem.get(Iterable.class);
  }
}
