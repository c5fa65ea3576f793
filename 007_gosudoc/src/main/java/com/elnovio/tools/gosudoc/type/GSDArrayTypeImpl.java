/*
 * Wraps a Gosu array type, taking its names from the component type's wrapper and adding one [] to
 * the component's dimension.
 */
package com.elnovio.tools.gosudoc.type;

import com.elnovio.tools.gosudoc.doc.GSDProgramElementDocImpl;
import com.elnovio.tools.gosudoc.doc.GSDRootDocImpl;
import com.sun.javadoc.ClassDoc;

import gw.lang.reflect.IType;

public class GSDArrayTypeImpl extends GSDTypeImpl
{
  protected GSDTypeImpl _componentType;

  public GSDArrayTypeImpl(IType type, GSDRootDocImpl rootDoc, GSDProgramElementDocImpl owner) {
    super(type, rootDoc, owner);
  }

  /**
   * Passes the one-level component to getOrCreateClass, which strips any further array levels.
   */
  public ClassDoc asClassDoc()
  {
    IType type = _iType.getComponentType();
    return _rootDoc.getOrCreateClass(type);
  }

  public void initialize()
  {
    IType componentType = _iType.getComponentType();
    _componentType = _rootDoc.getType(componentType, _owner);

    _shortName = _componentType.typeName();
    _qualifiedName = _componentType.qualifiedTypeName();
    // E.g. for int[][] the component int[] has dimension [], so this becomes [][].
    _dimension = _componentType.dimension() + "[]";

    verify();
  }
}
