// Stand-in for the Gosu parser's error or warning: its message key and arguments, the element it
// concerns, and its text with its line.
package gw.lang.parser;

import gw.lang.parser.resources.ResourceKey;

public interface IParseIssue {
  ResourceKey getMessageKey();

  Object[] getMessageArgs();

  /** The element the issue concerns, or null for an issue of the class's declaration. */
  IParsedElement getSource();

  /** "line N: message". */
  String getConsoleMessage();
}
