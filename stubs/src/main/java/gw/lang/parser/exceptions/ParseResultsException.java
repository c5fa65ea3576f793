// Stand-in for the Gosu parser's result of a parse that found errors: the errors (a class's
// declaration errors, then those of its bodies when they were parsed), each with its line.
package gw.lang.parser.exceptions;

import gw.lang.parser.IParseIssue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ParseResultsException extends Exception {
  private final List<IParseIssue> _errors;

  public ParseResultsException(String typeName, List<IParseIssue> errors) {
    super("Gosu class " + typeName + " has errors:\n  "
        + errors.stream().map(IParseIssue::getConsoleMessage).collect(Collectors.joining("\n  ")));
    _errors = new ArrayList<>(errors);
  }

  public List<IParseIssue> getParseExceptions() {
    return _errors;
  }
}
