package com.elnovio.tools.codegen.javasourcegen;

/**
 * A parameter of a generated method: its type and name.
 */
public class JParameter {
  private final JClass _type;
  private final String _name;

  public JParameter(JClass type, String name) {
    _type = type;
    _name = name;
  }

  String toSource() {
    return _type.getName(false) + " " + _name;
  }
}
