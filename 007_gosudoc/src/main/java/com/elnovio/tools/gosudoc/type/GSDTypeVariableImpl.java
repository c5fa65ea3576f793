/*
 * Models a type variable. The IType passed in is the variable's bounding type, not the variable
 * itself. For T bounded by Number, initialize names it "T" both simply and qualified, and holds
 * one bound: the root's type for Number.
 */
package com.elnovio.tools.gosudoc.type;

import com.elnovio.tools.gosudoc.doc.GSDProgramElementDocImpl;
import com.elnovio.tools.gosudoc.doc.GSDRootDocImpl;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;

import gw.lang.reflect.IType;

/**
 * A type variable, named by its name, with its bound (none when it is bounded by Object only).
 */
public class GSDTypeVariableImpl extends GSDTypeImpl implements TypeVariable {
  private String _variableName;
  private Type[] _bounds = new Type[0];

  public GSDTypeVariableImpl(String name, IType boundingType, GSDRootDocImpl rootDoc, GSDProgramElementDocImpl owner) {
    super(boundingType, rootDoc, owner);
    _variableName = name;
  }

  public void initialize() {
    _shortName = _variableName;
    _qualifiedName = _variableName;
    _dimension = "";
    // A null bound, or a bound named like java.lang.Object, leaves the bounds array empty.
    if (_iType != null && !_iType.getName().equals(Object.class.getName())) {
      // The bound is resolved with the same owner as the variable.
      _bounds = new Type[] {_rootDoc.getType(_iType, _owner)};
    }
    // All three names are set just above, so this check never throws here.
    verify();
  }

  public Type[] bounds() {
    return _bounds;
  }

  public ProgramElementDoc owner() {
    return _owner;
  }

  public TypeVariable asTypeVariable() {
    return this;
  }
}
