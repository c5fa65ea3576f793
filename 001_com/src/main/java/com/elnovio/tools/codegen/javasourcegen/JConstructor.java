package com.elnovio.tools.codegen.javasourcegen;

/**
 * A constructor of a generated class, made by JClass.createConstructor.
 */
public class JConstructor extends JMethod {
  private final JClass _owner;

  JConstructor(JClass owner) {
    super(null, owner.getName(true));
    _owner = owner;
  }

  @Override
  protected String getSignatureStart() {
    return _owner.getName(true);
  }
}
