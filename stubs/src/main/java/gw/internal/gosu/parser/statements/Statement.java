// Stand-in for the Gosu parser's statement: a member of a class (function, constructor, property
// accessor, var), a statement block, "var", "return", an assignment, a call, "while", "if"
// (IfStatement), and the class file itself (ClassFileStatement). Its kind is the keyword, or
// "block", "assignment", "call".
package gw.internal.gosu.parser.statements;

import gw.internal.gosu.parser.ParsedElement;

import java.util.List;

public class Statement extends ParsedElement {
  private final String _kind;

  public Statement(String kind, List<? extends ParsedElement> children) {
    _kind = kind;
    children.forEach(this::adopt);
  }

  @Override
  public String toString() {
    return _kind + "@" + getLocation().getLineNum() + ":" + getLocation().getColumn();
  }
}
