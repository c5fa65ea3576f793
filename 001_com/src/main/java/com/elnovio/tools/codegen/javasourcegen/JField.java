package com.elnovio.tools.codegen.javasourcegen;

import java.io.PrintWriter;

/**
 * A field of a generated class: its type, name, modifiers, optional initializer and Javadoc.
 */
public class JField {
  private final JClass _type;
  private final String _name;
  private final JModifiers _modifiers = new JModifiers();
  private String _initString;
  private JDocComment _comment = new JDocComment();

  public JField(JClass type, String name) {
    _type = type;
    _name = name;
  }

  public JModifiers getModifiers() {
    return _modifiers;
  }

  /**
   * The initializer's source, printed after " = ".
   */
  public void setInitString(String initString) {
    _initString = initString;
  }

  public void setComment(JDocComment comment) {
    _comment = comment;
  }

  void print(PrintWriter out, String indent) {
    _comment.print(out, indent);
    out.println(indent + _modifiers.toSource() + _type.getName(false) + " " + _name
        + (_initString != null ? " = " + _initString : "") + ";");
  }
}
