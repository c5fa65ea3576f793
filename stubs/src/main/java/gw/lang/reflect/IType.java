// Stand-in for the Gosu type system's type. Types are known honestly: a Java class through
// reflection (gw.lang.reflect.java.IJavaType), a Gosu class from a plain reading of its source file
// (gw.lang.reflect.gs.IGosuClass), and arrays of either. Generic types are seen through their
// erasure, so no type here is parameterized. Get types through TypeSystem, which keeps one instance
// a name.
package gw.lang.reflect;

import gw.fs.IFile;
import gw.lang.reflect.gs.IGenericTypeVariable;

public interface IType {
  /** The full name, e.g. "java.lang.String", "int" or "gw.api.Foo[]". */
  String getName();

  /** The name shown to people: the full name here. */
  default String getDisplayName() {
    return getName();
  }

  /** The name without its namespace, e.g. "String". */
  String getRelativeName();

  /** The package, or null for a primitive or array type. */
  String getNamespace();

  ITypeLoader getTypeLoader();

  /** The superclass, or null for interfaces, primitives and the root class. */
  IType getSupertype();

  IType[] getInterfaces();

  boolean isArray();

  /** The array type of this type, the same instance on every call. */
  IType getArrayType();

  /** The element type of an array type, else null. */
  IType getComponentType();

  boolean isPrimitive();

  boolean isEnum();

  default boolean isInterface() {
    return false;
  }

  default boolean isAbstract() {
    return false;
  }

  /** The type that declares this one as its member type, or null for a top-level type. */
  default IType getEnclosingType() {
    return null;
  }

  boolean isParameterizedType();

  /** The generic type a parameterized type instantiates (a generic Java class is its own), else null. */
  IType getGenericType();

  /** The generic type with those type arguments: types are seen through their erasure, so this type. */
  default IType getParameterizedType(IType... typeArguments) {
    return this;
  }

  /** The type arguments of a parameterized type, else empty. */
  IType[] getTypeParameters();

  /** The type variables a generic type declares, else empty. */
  IGenericTypeVariable[] getGenericTypeVariables();

  /** Whether the type declares type variables. */
  default boolean isGenericType() {
    return getGenericTypeVariables().length > 0;
  }

  /**
   * Whether a value of the other type is a value of this one: the same type, a subtype (through
   * supertypes and interfaces), or an array of such components; every reference type is an Object.
   * Primitives are assignable only from themselves.
   */
  default boolean isAssignableFrom(IType type) {
    if (type == null) {
      return false;
    }
    if (equals(type)) {
      return true;
    }
    if (isPrimitive() || type.isPrimitive()) {
      return false;
    }
    if (isArray() && type.isArray()) {
      return getComponentType().isAssignableFrom(type.getComponentType()) && !type.getComponentType().isPrimitive();
    }
    if (getName().equals(Object.class.getName()) || isAssignableFrom(type.getSupertype())) {
      return true;
    }
    for (IType iface : type.getInterfaces()) {
      if (isAssignableFrom(iface)) {
        return true;
      }
    }
    return false;
  }

  /** The files the type is read from; none for a type that is not read from files (IFileBasedType). */
  default IFile[] getSourceFiles() {
    return new IFile[0];
  }

  /** False when the type's source has errors (see gw.lang.reflect.gs.IGosuClass). */
  boolean isValid();

  /** Its members; throws gw.lang.parser.exceptions.ErrantGosuClassException for an invalid type. */
  ITypeInfo getTypeInfo();
}
