package com.elnovio.tools.codegen.javasourcegen;

import java.io.PrintWriter;

/**
 * A block comment, printed as a "/*" comment with the text on its own line.
 */
public class JComment {
  private String _comment;

  public void setComment(String comment) {
    _comment = comment;
  }

  public String getComment() {
    return _comment;
  }

  protected String getOpening() {
    return "/*";
  }

  /**
   * Prints nothing when the comment has no text.
   */
  void print(PrintWriter out, String indent) {
    if (_comment == null) {
      return;
    }
    out.println(indent + getOpening());
    for (String line : _comment.split("\n")) {
      out.println(indent + " * " + line);
    }
    out.println(indent + " */");
  }
}
