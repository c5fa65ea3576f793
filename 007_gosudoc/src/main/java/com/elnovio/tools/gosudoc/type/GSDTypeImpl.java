package com.elnovio.tools.gosudoc.type;

import com.elnovio.tools.gosudoc.doc.GSDProgramElementDocImpl;
import com.elnovio.tools.gosudoc.doc.GSDRootDocImpl;
import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ParameterizedType;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;
import com.sun.javadoc.WildcardType;

import gw.lang.reflect.IType;

/**
 * Base of the type wrappers the root hands out, one per IType. The names are set by initialize:
 * the simple name, the qualified name and the array dimension.
 */
public abstract class GSDTypeImpl implements Type {
  protected IType _iType;
  protected GSDRootDocImpl _rootDoc;
  protected GSDProgramElementDocImpl _owner;
  protected String _shortName;
  protected String _qualifiedName;
  protected String _dimension;

  public GSDTypeImpl(IType type, GSDRootDocImpl rootDoc, GSDProgramElementDocImpl owner) {
    _iType = type;
    _rootDoc = rootDoc;
    _owner = owner;
  }

  public abstract void initialize();

  /**
   * For example, java.util.List gives "List" and "java.util.List", with no dimension.
   */
  protected void setSimpleNames() {
    _shortName = _iType.getRelativeName();
    _qualifiedName = _iType.getName();
    _dimension = "";
  }

  /**
   * Throws when initialize has left a name unset.
   */
  protected void verify() {
    if (_shortName == null || _qualifiedName == null || _dimension == null) {
      throw new IllegalStateException("Names are not set for type " + _iType);
    }
  }

  public String typeName() {
    return _shortName;
  }

  public String qualifiedTypeName() {
    return _qualifiedName;
  }

  public String simpleTypeName() {
    return _shortName;
  }

  public String dimension() {
    return _dimension;
  }

  public boolean isPrimitive() {
    return false;
  }

  public ClassDoc asClassDoc() {
    return null;
  }

  public ParameterizedType asParameterizedType() {
    return null;
  }

  public TypeVariable asTypeVariable() {
    return null;
  }

  public WildcardType asWildcardType() {
    return null;
  }

  public AnnotationTypeDoc asAnnotationTypeDoc() {
    return null;
  }

  public String toString() {
    return qualifiedTypeName() + dimension();
  }
}
