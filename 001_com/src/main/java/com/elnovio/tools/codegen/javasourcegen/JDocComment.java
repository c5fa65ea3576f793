package com.elnovio.tools.codegen.javasourcegen;

/**
 * A Javadoc comment, printed as a "/**" comment.
 */
public class JDocComment extends JComment {
  @Override
  protected String getOpening() {
    return "/**";
  }
}
