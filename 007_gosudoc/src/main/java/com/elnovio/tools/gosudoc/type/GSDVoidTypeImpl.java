package com.elnovio.tools.gosudoc.type;

import com.elnovio.tools.gosudoc.doc.GSDRootDocImpl;

/**
 * The one void type of a root, named "void".
 */
public class GSDVoidTypeImpl extends GSDTypeImpl {

  public GSDVoidTypeImpl(GSDRootDocImpl rootDoc) {
    super(null, rootDoc, null);
    initialize();
  }

  public boolean isPrimitive() {
    return true;
  }

  public void initialize() {
    _shortName = "void";
    _qualifiedName = "void";
    _dimension = "";
  }
}
