// Stand-in for the Gosu parser's result for one Gosu class: the parse tree of its file and the
// errors found in its bodies.
package gw.internal.gosu.parser;

import gw.internal.gosu.parser.statements.ClassFileStatement;
import gw.lang.parser.IParseIssue;

import java.util.List;

public class GosuClassParseInfo {
  private final ClassFileStatement _classFileStatement;
  private final List<IParseIssue> _errors;

  GosuClassParseInfo(ClassFileStatement classFileStatement, List<IParseIssue> errors) {
    _classFileStatement = classFileStatement;
    _errors = errors;
  }

  public ClassFileStatement getClassFileStatement() {
    return _classFileStatement;
  }

  List<IParseIssue> getErrors() {
    return _errors;
  }
}
