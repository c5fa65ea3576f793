// Stand-in for the Gosu parser's location of a parsed element: its first and last character in the
// source (both included), its line and column, and the locations of its children in source order.
package gw.lang.parser;

import java.util.List;

public interface IParseTree {
  int getOffset();

  /** The offset of the element's last character. */
  int getExtent();

  int getLineNum();

  int getColumn();

  List<IParseTree> getChildren();

  IParsedElement getParsedElement();
}
