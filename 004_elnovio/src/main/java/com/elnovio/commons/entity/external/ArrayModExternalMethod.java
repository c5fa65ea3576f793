/*
 * Describes a generated method that adds an element to, or removes one from, an entity array
 * field. It takes a single parameter named "element" of the component entity type, returns void,
 * and declares no exceptions, description or deprecation. Its name is "addTo" or "removeFrom"
 * followed by the field name, so field "Items" with isAdd true gives "addToItems". getRealName
 * returns the bare field name, and getMethodType reports which collection operation applies.
 */
package com.elnovio.commons.entity.external;

import gw.pl.external.InvocationType;

import gw.entity.IEntityType;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrayModExternalMethod implements IExternalMethod {

  private String _field;
  private boolean _isAdd;
  private List<IExternalParam> _params;
  private TypeBridge _returnType;

  /**
   * The parameter list and the void return type are built once here; getParameters returns this
   * same list.
   */
  ArrayModExternalMethod( String fieldName, IEntityType componentType, boolean isAdd ) {
    _field = fieldName;
    _isAdd = isAdd;
    _params = new ArrayList<IExternalParam>();
    _params.add( new ExternalParamImpl("element", new TypeBridge(componentType, true)) );
    _returnType = new TypeBridge(IJavaType.pVOID, true);
  }


  public String getName() {
    return getNamePrefix() + _field;
  }

  public boolean isGeneric() {
    return false;

  }

  public String getGenericTypeVariables() {
    return null;

  }

  public List<IExternalParam> getParameters() {
    return _params;
  }

  public List<ExternalMethodException> getCheckedExceptions() {
    return Collections.<ExternalMethodException>emptyList();
  }

  public List<ExternalMethodException> getUncheckedExceptions() {
    return Collections.<ExternalMethodException>emptyList();
  }

  public List<ExternalMethodException> getExceptions() {
    return Collections.<ExternalMethodException>emptyList();
  }

  public String getDescription() {
    return null;
  }

  public boolean isDeprecated() {
    return false;
  }

  public String getDeprecatedText() {return null;}

  public IExternalTypeRef getReturnType() {
      return _returnType;
  }

  public String getReturnTypeName() {
    return _returnType.getName();
  }

  public String getReturnDescription() {
    return null;
  }

  public boolean isStatic() {
    return false;
  }

  public String getRealName() {
    return _field;
  }

  /**
   * The choice follows isAdd, just as getNamePrefix does, so the name and the invocation type
   * always agree.
   */
  public InvocationType getMethodType() {
    return _isAdd ? InvocationType.COLLECTION_ADD_METHOD : InvocationType.COLLECTION_REMOVE_METHOD;
  }

  private String getNamePrefix() {
    return _isAdd ? "addTo" : "removeFrom";
  }

}
