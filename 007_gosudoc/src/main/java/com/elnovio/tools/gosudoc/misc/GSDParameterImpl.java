/*
 * Pairs a javadoc Type with a parameter name; typeName asks the type, and no annotations are ever
 * reported.
 */
package com.elnovio.tools.gosudoc.misc;

import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.Type;

public class GSDParameterImpl implements Parameter {

  private String _name;
  private Type _type;

  public GSDParameterImpl(Type type, String name) {
    _type = type;
    _name = name;
  }

  public Type type() {return _type; }

  public String name() { return _name; }

  public String typeName() { return type().typeName(); }

  public AnnotationDesc[] annotations() {
    return new AnnotationDesc[0];
  }
}
