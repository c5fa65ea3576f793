/*
 * Pairs a Gosu type with an external IType that the constructor computes once. getName renders the
 * original type, raw only if the constructor flag asks for it. getType, getRawName and isPrimitive
 * all use the computed external type.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeVariableType;
import gw.lang.reflect.TypeSystem;

/**
 * This class is used to generate Java types from corresponding Gosu types.
 * Arrays, type variables and parameterized types are mapped to their raw external equivalents.
 */
public class TypeBridge implements IExternalTypeRef {
  private final IType _innerType;
  private final IType _externalType;
  private final boolean _rawTypeOnly;

  public TypeBridge(IType type, boolean rawTypeOnly) {
    _innerType = type;
    _externalType = computeExternalType(_innerType);
    _rawTypeOnly = rawTypeOnly;
  }

  @Override
  public String getName() {
    return ExternalEntityUtil.getName(_innerType, _rawTypeOnly);
  }

  @Override
  public String getRawName() {
    IType type = getType();
    if (getType().isParameterizedType()) {
      type = TypeSystem.getPureGenericType(type);
    }
    return ExternalEntityUtil.getName(type, false);
  }

  @Override
  public boolean isPrimitive() {
    return getType().isPrimitive();
  }

  @Override
  public IType getType() {
    return _externalType;
  }

  /**
   * Returns the unmapped type, for example T rather than its bound.
   */
  IType getInternalType() {
    return _innerType;
  }


  /**
   * Resolves recursively. An array maps its element type and then rebuilds the array. A type
   * variable maps to its bounding type, which is resolved again in turn. A parameterized type
   * loses its arguments. For example, List<String>[] becomes List[], and T extends Comparable<T>
   * becomes Comparable.
   */
  private static IType computeExternalType(IType type) {
    IType returnType;
    if (type.isArray()) {
      IType externalArrayComponentType = computeExternalType(type.getComponentType());
      returnType = externalArrayComponentType.getArrayType();
    } else if (type instanceof ITypeVariableType) {
      returnType = computeExternalType(((ITypeVariableType) type).getBoundingType());
    } else if (!type.isParameterizedType()) {
      returnType = type;
    } else {
      returnType = TypeSystem.getPureGenericType(type);
    }
    return returnType;
  }
}
