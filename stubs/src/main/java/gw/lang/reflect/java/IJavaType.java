// Stand-in for the Gosu type system's view of a Java class, known through reflection.
package gw.lang.reflect.java;

import gw.lang.reflect.IType;

public interface IJavaType extends IType, IJavaBackedType {
  IJavaType OBJECT = JavaTypes.OBJECT();
  IJavaType BOOLEAN = JavaTypes.BOOLEAN();
  IJavaType pBOOLEAN = JavaTypes.pBOOLEAN();
  IJavaType pVOID = JavaTypes.pVOID();

  Class<?> getBackingClass();

  /** The class of the type's values, its backing class. */
  default Class<?> getIntrinsicClass() {
    return getBackingClass();
  }
}
