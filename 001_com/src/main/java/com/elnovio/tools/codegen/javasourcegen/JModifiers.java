package com.elnovio.tools.codegen.javasourcegen;

/**
 * The modifiers of a generated class or member: one access level (package access unless made
 * otherwise) and the abstract, static and final flags, printed in that order.
 */
public class JModifiers {
  private String _access = "";
  private boolean _abstract;
  private boolean _static;
  private boolean _final;

  public void makePublic() {
    _access = "public";
  }

  public void makeProtected() {
    _access = "protected";
  }

  public void makePrivate() {
    _access = "private";
  }

  public void makePackage() {
    _access = "";
  }

  public void setAbstract(boolean isAbstract) {
    _abstract = isAbstract;
  }

  public void setStatic(boolean isStatic) {
    _static = isStatic;
  }

  public void setFinal(boolean isFinal) {
    _final = isFinal;
  }

  /**
   * The modifiers as source, each followed by a space, e.g. "public static final ".
   */
  String toSource() {
    StringBuilder source = new StringBuilder();
    if (!_access.isEmpty()) {
      source.append(_access).append(' ');
    }
    if (_abstract) {
      source.append("abstract ");
    }
    if (_static) {
      source.append("static ");
    }
    if (_final) {
      source.append("final ");
    }
    return source.toString();
  }
}
