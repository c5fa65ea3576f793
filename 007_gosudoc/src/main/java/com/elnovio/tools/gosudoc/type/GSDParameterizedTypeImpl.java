/*
 * Wraps a parameterized Gosu type, adding its type arguments and supertype to what the class
 * wrapper records, and answers asParameterizedType with itself. initialize runs in a fixed order
 * so that the names and the generic base type exist before the supertype and arguments are
 * resolved through the root cache.
 */
package com.elnovio.tools.gosudoc.type;

import com.elnovio.tools.gosudoc.doc.GSDProgramElementDocImpl;
import com.elnovio.tools.gosudoc.doc.GSDRootDocImpl;
import com.sun.javadoc.ParameterizedType;
import com.sun.javadoc.Type;

import gw.lang.reflect.IType;

public class GSDParameterizedTypeImpl extends GSDClassTypeImpl implements ParameterizedType
{
  protected GSDTypeImpl _superclassType;
  /**
   * Null until initialize runs; afterwards it holds one wrapper per type parameter, in the type's
   * order.
   */
  protected Type[] _typeArguments;

  public GSDParameterizedTypeImpl(IType type, GSDRootDocImpl rootDoc, GSDProgramElementDocImpl owner) {
    super(type, rootDoc, owner);
    _superclassType = null;
  }

  /**
   * Overrides the forwarding version inherited from the class wrapper and returns the supertype
   * resolved in initialize, which may be null.
   */
  public Type superclassType()
  {
    return _superclassType;
  }

  public Type[] typeArguments()
  {
    return _typeArguments;
  }

  @Override
  public ParameterizedType asParameterizedType()
  {
    return this;
  }

  public void initialize()
  {
    setSimpleNames();
    handleGenericType(_iType);
    setSupertype();
    setTypeParameters();
    verify();
  }

  private void setTypeParameters()
  {
    IType[] parameters = _iType.getTypeParameters();
    _typeArguments = new Type[parameters.length];
    for (int i = 0; i < parameters.length; i++) {
      IType paramType = parameters[i];
      _typeArguments[i] = _rootDoc.getType(paramType, _owner);
    }
  }

  private void setSupertype()
  {
    IType supertype = _iType.getSupertype();
    if (supertype == null) {
      _superclassType = null;
    }

    // an enum whose supertype is not itself an enum gets no superclass type
    else if (_iType.isEnum() && !supertype.isEnum()) {
      _superclassType = null;
    }
    else {
      _superclassType = _rootDoc.getType(supertype, _owner);
    }
  }

}
