// Stand-in for the Gosu parser's error or warning (see gw.lang.parser.IParseIssue).
package gw.internal.gosu.parser;

import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.resources.ResourceKey;

public class ParseIssue implements IParseIssue {
  private final ResourceKey _key;
  private final Object[] _args;
  private final IParsedElement _source;
  private final int _line;
  private final String _message;

  public ParseIssue(ResourceKey key, Object[] args, IParsedElement source, int line, String message) {
    _key = key;
    _args = args;
    _source = source;
    _line = line;
    _message = message;
  }

  @Override
  public ResourceKey getMessageKey() {
    return _key;
  }

  @Override
  public Object[] getMessageArgs() {
    return _args.clone();
  }

  @Override
  public IParsedElement getSource() {
    return _source;
  }

  @Override
  public String getConsoleMessage() {
    return "line " + _line + ": " + _message;
  }

  @Override
  public String toString() {
    return getConsoleMessage();
  }
}
