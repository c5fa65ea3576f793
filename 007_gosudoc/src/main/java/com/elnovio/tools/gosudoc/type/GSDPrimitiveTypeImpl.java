/*
 * Wraps a primitive Gosu type: initialize only sets the simple names and verifies them, without
 * registering any class doc, and isPrimitive always answers true.
 */
package com.elnovio.tools.gosudoc.type;

import com.elnovio.tools.gosudoc.doc.GSDProgramElementDocImpl;
import com.elnovio.tools.gosudoc.doc.GSDRootDocImpl;

import gw.lang.reflect.IType;

public class GSDPrimitiveTypeImpl extends GSDTypeImpl {

  public GSDPrimitiveTypeImpl(IType type, GSDRootDocImpl rootDoc, GSDProgramElementDocImpl owner) {
    super(type, rootDoc, owner);
  }

  public boolean isPrimitive()
  {
    return true;
  }

  public void initialize()
  {
    setSimpleNames();
    verify();
  }
}
