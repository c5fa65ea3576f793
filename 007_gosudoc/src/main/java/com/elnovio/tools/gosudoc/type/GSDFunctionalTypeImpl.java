/*
 * Wraps a Gosu function type in the same way as a primitive type: it reports isPrimitive true and
 * gets only simple names.
 */
package com.elnovio.tools.gosudoc.type;

import com.elnovio.tools.gosudoc.doc.GSDProgramElementDocImpl;
import com.elnovio.tools.gosudoc.doc.GSDRootDocImpl;

import gw.lang.reflect.IType;

public class GSDFunctionalTypeImpl extends GSDPrimitiveTypeImpl {

  public GSDFunctionalTypeImpl(IType type, GSDRootDocImpl rootDoc, GSDProgramElementDocImpl owner) {
    super(type, rootDoc, owner);
  }
}
