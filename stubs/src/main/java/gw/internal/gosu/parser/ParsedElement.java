// Stand-in for the Gosu parser's parsed element: its location in the source, its parent, its
// children (through its location) and the warnings the parser gave it. GosuBodyParser builds them.
package gw.internal.gosu.parser;

import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;

import java.util.ArrayList;
import java.util.List;

public abstract class ParsedElement implements IParsedElement {
  private final ParseTree _location = new ParseTree(this);
  private final List<IParseIssue> _warnings = new ArrayList<>();
  private ParsedElement _parent;

  @Override
  public IParseTree getLocation() {
    return _location;
  }

  @Override
  public IParsedElement getParent() {
    return _parent;
  }

  /** This element's warnings, then those below it in source order. */
  @Override
  public List<IParseIssue> getParseWarnings() {
    List<IParseIssue> warnings = new ArrayList<>(_warnings);
    for (IParseTree child : _location.getChildren()) {
      warnings.addAll(child.getParsedElement().getParseWarnings());
    }
    return warnings;
  }

  public void addWarning(IParseIssue warning) {
    _warnings.add(warning);
  }

  /** Places the element from the offset to the extent (the offset of its last character, included). */
  public void setLocation(int offset, int extent, int line, int column) {
    _location.set(offset, extent, line, column);
  }

  /** Makes the element (null for none) a child of this one, after the children it has. */
  protected void adopt(ParsedElement child) {
    if (child != null) {
      child._parent = this;
      _location.add(child._location);
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "@" + _location.getLineNum() + ":" + _location.getColumn();
  }
}
