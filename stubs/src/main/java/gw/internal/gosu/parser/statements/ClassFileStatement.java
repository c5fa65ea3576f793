// Stand-in for the Gosu parser's parsed class file: the whole source, its members as children.
package gw.internal.gosu.parser.statements;

import gw.internal.gosu.parser.ParsedElement;

import java.util.List;

public class ClassFileStatement extends Statement {
  public ClassFileStatement(List<? extends ParsedElement> members) {
    super("class", members);
  }
}
