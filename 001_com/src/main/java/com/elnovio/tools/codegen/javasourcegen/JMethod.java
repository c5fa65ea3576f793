/*
 * Describes a generated method and prints it as source at a given indent: modifiers, signature,
 * comma-separated parameters, then the body lines. JConstructor reuses print and swaps in its own
 * signature start.
 */
package com.elnovio.tools.codegen.javasourcegen;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A method of a generated class. A null return type makes it void; its body is the source code
 * given, one statement a line.
 */
public class JMethod {
  private final JClass _returnType;
  private final String _name;
  private final JModifiers _modifiers = new JModifiers();
  private final List<JParameter> _parameters = new ArrayList<JParameter>();
  private String _sourceCode;

  public JMethod(JClass returnType, String name) {
    _returnType = returnType;
    _name = name;
  }

  public JModifiers getModifiers() {
    return _modifiers;
  }

  public void addParameter(JParameter parameter) {
    _parameters.add(parameter);
  }

  public void setSourceCode(String sourceCode) {
    _sourceCode = sourceCode;
  }

  /**
   * Return types print package-qualified, so return type B in package a with name m gives "a.B m".
   */
  protected String getSignatureStart() {
    return (_returnType == null ? "void" : _returnType.getName(false)) + " " + _name;
  }

  void print(PrintWriter out, String indent) {
    StringBuilder parameters = new StringBuilder();
    for (JParameter parameter : _parameters) {
      // The first parameter gets no separator, so two parameters give "A x, B y".
      parameters.append(parameters.length() == 0 ? "" : ", ").append(parameter.toSource());
    }
    out.println(indent + _modifiers.toSource() + getSignatureStart() + "(" + parameters + ") {");
    // A null body prints an empty pair of braces; each body line is indented two spaces past the
    // signature.
    if (_sourceCode != null) {
      for (String line : _sourceCode.split("\n")) {
        out.println(indent + "  " + line);
      }
    }
    out.println(indent + "}");
  }
}
