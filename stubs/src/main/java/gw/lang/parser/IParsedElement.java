// Stand-in for the Gosu parser's parse tree: an element (statement or expression) of a parsed Gosu
// class, with its place in the source (see gw.internal.gosu.parser.GosuBodyParser).
package gw.lang.parser;

import java.util.List;

public interface IParsedElement {
  /** The element's place in the source and its children's places. */
  IParseTree getLocation();

  /** The enclosing element, or null at the class file. */
  IParsedElement getParent();

  /** The warnings of this element and the elements below it. */
  List<IParseIssue> getParseWarnings();
}
