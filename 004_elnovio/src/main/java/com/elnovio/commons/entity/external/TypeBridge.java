/*
 * Pairs an internal type with the type used for it in exported code, computed once in the
 * constructor. getName renders the internal type, turning an entity collection into an array when
 * collection export is on. getType, getRawName and isPrimitive work from the computed external
 * type.
 */
package com.elnovio.commons.entity.external;

import gw.entity.IEntityCollection;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeVariableType;
import gw.lang.reflect.TypeSystem;

public class TypeBridge implements IExternalTypeRef {

  private final IType _innerType;
  private final IType _externalType;
  private final boolean _rawTypeOnly;

  public TypeBridge(IType type, boolean rawTypeOnly) {
    _innerType = type;
    // The external type reads the collection-export flag only once, here, whereas getName reads it
    // on every call, so the two can disagree if the flag changes after construction.
    _externalType = computeExternalType(_innerType);
    _rawTypeOnly = rawTypeOnly;
  }

  public String getName() {
    return ExternalEntityUtil.getName(collectionToArray(_innerType), _rawTypeOnly);
  }

  public String getRawName() {
    IType type = getType();
    if (getType().isParameterizedType()) {
      type = TypeSystem.getPureGenericType(type);
    }
    return ExternalEntityUtil.getName(type, false);
  }

  public boolean isPrimitive() {
    return getType().isPrimitive();
  }

  public IType getType() {
    return _externalType;
  }

  IType getInternalType() {
    return _innerType;
  }

  /**
   * Recurses through arrays and type-variable bounds. With collection export on,
   * IEntityCollection<Bar> first becomes Bar[], then becomes the array of Bar's external type. A
   * type variable becomes its bound's external type, and List<String> becomes its pure generic
   * List.
   */
  private static IType computeExternalType(IType innerType) {
    IType returnType;
    IType type = collectionToArray(innerType);

    if (ExternalGenerator.shouldExportCollectionAsArray()
      && TypeSystem.get(IEntityCollection.class).isAssignableFrom(type)
      && type.isParameterizedType()) {
      IType externalArrayComponentType =
        computeExternalType(type.getTypeParameters()[0]);
      returnType = externalArrayComponentType.getArrayType();
    } else if (type.isArray()) {
      IType externalArrayComponentType =
        computeExternalType(type.getComponentType());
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

  /**
   * Uses the first type parameter as the collection's element type.
   */
  private static IType collectionToArray(IType type) {
    if (ExternalGenerator.shouldExportCollectionAsArray()
      && TypeSystem.get(IEntityCollection.class).isAssignableFrom(type)
      && type.isParameterizedType()) {
      return type.getTypeParameters()[0].getArrayType();
    }
    return type;
  }


}
