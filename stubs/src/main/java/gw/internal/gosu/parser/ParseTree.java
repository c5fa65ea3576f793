// Stand-in for the Gosu parser's location of a parsed element (see gw.lang.parser.IParseTree).
package gw.internal.gosu.parser;

import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParseTree implements IParseTree {
  private final IParsedElement _element;
  private final List<IParseTree> _children = new ArrayList<>();
  private int _offset;
  private int _extent;
  private int _line;
  private int _column;

  ParseTree(IParsedElement element) {
    _element = element;
  }

  void set(int offset, int extent, int line, int column) {
    _offset = offset;
    _extent = extent;
    _line = line;
    _column = column;
  }

  void add(IParseTree child) {
    _children.add(child);
  }

  @Override
  public int getOffset() {
    return _offset;
  }

  @Override
  public int getExtent() {
    return _extent;
  }

  @Override
  public int getLineNum() {
    return _line;
  }

  @Override
  public int getColumn() {
    return _column;
  }

  @Override
  public List<IParseTree> getChildren() {
    return Collections.unmodifiableList(_children);
  }

  @Override
  public IParsedElement getParsedElement() {
    return _element;
  }
}
