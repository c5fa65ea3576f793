// Stand-in for the Gosu runtime's template, read by SimpleTemplateHost. The template's text is
// written as it stands, except for: <%-- comments --%>; <%= expression %> and ${ expression }, which
// write the expression's value (nothing for null; see TemplateExpression); and <% statement %>, one
// statement a tag: "for (x in expression) {" or "for (x in expression index i) {" (over an
// Iterable or an array, i counting from 0), "if (expression) {", "} else if (expression) {",
// "} else {", "}", "var x = expression" and "x = expression" (x a variable in scope). A statement
// or comment tag that stands alone on its line takes the line with it.
package gw.internal.gosu.template;

import gw.internal.gosu.template.TemplateExpression.Scope;
import gw.internal.gosu.template.TemplateExpression.Tokens;
import gw.lang.parser.template.ITemplateGenerator;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

public class TemplateGenerator implements ITemplateGenerator {
  private final List<Node> _body = new ArrayList<>();

  TemplateGenerator(String text) {
    new Reader(text).read();
  }

  void execute(Map<String, Object> symbols, Writer out) throws IOException {
    run(_body, new Scope(null, symbols), out);
  }

  private static void run(List<Node> nodes, Scope scope, Writer out) throws IOException {
    for (Node node : nodes) {
      try {
        node.run(scope, out);
      } catch (TemplateRunException e) {
        throw e;
      } catch (RuntimeException e) {
        throw new TemplateRunException("Template line " + node._line + ": " + e.getMessage(), e);
      }
    }
  }

  /** A failure while running a template, naming the template line. */
  private static class TemplateRunException extends IllegalStateException {
    TemplateRunException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  private abstract static class Node {
    final int _line;

    Node(int line) {
      _line = line;
    }

    abstract void run(Scope scope, Writer out) throws IOException;
  }

  private static class Text extends Node {
    private final String _text;

    Text(int line, String text) {
      super(line);
      _text = text;
    }

    @Override
    void run(Scope scope, Writer out) throws IOException {
      out.write(_text);
    }
  }

  private static class Out extends Node {
    private final TemplateExpression _expression;

    Out(int line, TemplateExpression expression) {
      super(line);
      _expression = expression;
    }

    @Override
    void run(Scope scope, Writer out) throws IOException {
      Object value = _expression.eval(scope);
      out.write(value == null ? "" : String.valueOf(value));
    }
  }

  private static class Var extends Node {
    private final String _name;
    private final TemplateExpression _expression;

    Var(int line, String name, TemplateExpression expression) {
      super(line);
      _name = name;
      _expression = expression;
    }

    @Override
    void run(Scope scope, Writer out) {
      scope.put(_name, _expression.eval(scope));
    }
  }

  private static class Assign extends Node {
    private final String _name;
    private final TemplateExpression _expression;

    Assign(int line, String name, TemplateExpression expression) {
      super(line);
      _name = name;
      _expression = expression;
    }

    @Override
    void run(Scope scope, Writer out) {
      scope.set(_name, _expression.eval(scope));
    }
  }

  private static class For extends Node {
    private final String _name;
    private final String _index;
    private final TemplateExpression _expression;
    private final List<Node> _body = new ArrayList<>();

    For(int line, String name, String index, TemplateExpression expression) {
      super(line);
      _name = name;
      _index = index;
      _expression = expression;
    }

    @Override
    void run(Scope scope, Writer out) throws IOException {
      Object values = _expression.eval(scope);
      List<Object> elements = new ArrayList<>();
      // Only an Iterable, an array or null is taken; an Iterator fails here, though Gosu's for
      // loop iterates over one.
      if (values instanceof Iterable) {
        ((Iterable<?>) values).forEach(elements::add);
      } else if (values != null && values.getClass().isArray()) {
        for (int i = 0; i < Array.getLength(values); i++) {
          elements.add(Array.get(values, i));
        }
      } else if (values != null) {
        throw new IllegalStateException("Cannot iterate over " + values);
      }
      for (int i = 0; i < elements.size(); i++) {
        Scope inner = new Scope(scope, Collections.singletonMap(_name, elements.get(i)));
        if (_index != null) {
          inner.put(_index, i);
        }
        TemplateGenerator.run(_body, inner, out);
      }
    }
  }

  private static class If extends Node {
    private final List<TemplateExpression> _conditions = new ArrayList<>();
    private final List<List<Node>> _branches = new ArrayList<>();

    If(int line) {
      super(line);
    }

    @Override
    void run(Scope scope, Writer out) throws IOException {
      for (int i = 0; i < _branches.size(); i++) {
        if (i == _conditions.size() || TemplateExpression.test(_conditions.get(i).eval(scope))) {
          TemplateGenerator.run(_branches.get(i), new Scope(scope, Collections.emptyMap()), out);
          return;
        }
      }
    }
  }

  /** Reads the template's text into nodes, the statements' blocks nested. */
  private class Reader {
    private final String _text;
    private final Deque<List<Node>> _blocks = new ArrayDeque<>();
    private final Deque<Node> _owners = new ArrayDeque<>();
    private final StringBuilder _pending = new StringBuilder();
    private int _pos;
    private int _line = 1;
    private int _pendingLine = 1;
    private boolean _tagOnLine;

    Reader(String text) {
      _text = text;
      _blocks.push(_body);
    }

    void read() {
      while (_pos < _text.length()) {
        if (_text.startsWith("<%--", _pos)) {
          standalone(close("--%>", _pos + 4) + 4);
        } else if (_text.startsWith("<%=", _pos)) {
          int end = close("%>", _pos + 3);
          expression(_text.substring(_pos + 3, end), end + 2);
        } else if (_text.startsWith("<%", _pos)) {
          int end = close("%>", _pos + 2);
          String statement = _text.substring(_pos + 2, end);
          int line = _line;
          standalone(end + 2);
          // A tag holds one statement of the listed forms. Gosu runs any Gosu code in a scriptlet,
          // such as several statements or a while loop. Gosu also reads <%@ params(...) %> and
          // other directives, which fail here as an unexpected @.
          statement(statement.trim(), line);
        } else if (_text.startsWith("${", _pos)) {
          expression(_text.substring(_pos + 2, closeBrace(_pos + 2)), closeBrace(_pos + 2) + 1);
        } else {
          char c = _text.charAt(_pos++);
          _pending.append(c);
          if (c == '\n') {
            _line++;
            _tagOnLine = false;
          }
        }
      }
      flush();
      if (_blocks.size() > 1) {
        throw new IllegalArgumentException("Template line " + _owners.peek()._line + ": statement block is not closed");
      }
    }

    private int close(String end, int from) {
      int index = _text.indexOf(end, from);
      if (index < 0) {
        throw new IllegalArgumentException("Template line " + _line + ": tag is not closed with " + end);
      }
      return index;
    }

    /** The index of the } that closes a ${, past braces and strings within. */
    private int closeBrace(int from) {
      int depth = 0;
      for (int i = from; i < _text.length(); i++) {
        char c = _text.charAt(i);
        if (c == '"' || c == '\'') {
          i = _text.indexOf(c, i + 1);
          if (i < 0) {
            break;
          }
        } else if (c == '{') {
          depth++;
        } else if (c == '}' && depth-- == 0) {
          return i;
        }
      }
      throw new IllegalArgumentException("Template line " + _line + ": ${ is not closed with }");
    }

    private void expression(String expression, int next) {
      flush();
      _blocks.peek().add(new Out(_line, parseWhole(expression)));
      advance(next);
      _tagOnLine = true;
    }

    /** Moves past a statement or comment tag ending before next, and past its line if it stands alone. */
    private void standalone(int next) {
      int lineStart = _pending.lastIndexOf("\n") + 1;
      int lineEnd = next;
      while (lineEnd < _text.length() && (_text.charAt(lineEnd) == ' ' || _text.charAt(lineEnd) == '\t'
          || _text.charAt(lineEnd) == '\r')) {
        lineEnd++;
      }
      if (!_tagOnLine && _pending.substring(lineStart).isBlank()
          && (lineEnd == _text.length() || _text.charAt(lineEnd) == '\n')) {
        _pending.setLength(lineStart);
        advance(Math.min(lineEnd + 1, _text.length()));
        _tagOnLine = false;
      } else {
        advance(next);
        _tagOnLine = true;
      }
      flush();
    }

    private void advance(int next) {
      for (int i = _pos; i < next; i++) {
        if (_text.charAt(i) == '\n') {
          _line++;
        }
      }
      _pos = next;
    }

    private void flush() {
      if (_pending.length() > 0) {
        _blocks.peek().add(new Text(_pendingLine, _pending.toString()));
        _pending.setLength(0);
      }
      _pendingLine = _line;
    }

    private void statement(String statement, int line) {
      try {
        Tokens tokens = new Tokens(statement);
        String name;
        if (tokens.accept("}")) {
          if (_blocks.size() == 1) {
            throw new IllegalArgumentException("} closes no statement");
          }
          _blocks.pop();
          Node owner = _owners.pop();
          if (tokens.accept("else")) {
            if (!(owner instanceof If) || ((If) owner)._conditions.size() < ((If) owner)._branches.size()) {
              throw new IllegalArgumentException("else follows no if");
            }
            If branch = (If) owner;
            if (tokens.accept("if")) {
              branch._conditions.add(condition(tokens));
            }
            open(tokens, branch, newBranch(branch));
          }
        } else if (tokens.accept("for")) {
          tokens.expect("(");
          name = tokens.name();
          tokens.expect("in");
          TemplateExpression values = TemplateExpression.parse(tokens);
          String index = tokens.accept("index") ? tokens.name() : null;
          tokens.expect(")");
          For loop = new For(line, name, index, values);
          _blocks.peek().add(loop);
          open(tokens, loop, loop._body);
        } else if (tokens.accept("if")) {
          If branch = new If(line);
          branch._conditions.add(condition(tokens));
          _blocks.peek().add(branch);
          open(tokens, branch, newBranch(branch));
        } else if (tokens.accept("var")) {
          name = tokens.name();
          tokens.expect("=");
          _blocks.peek().add(new Var(line, name, TemplateExpression.parse(tokens)));
        } else if ((name = tokens.assigned()) != null) {
          _blocks.peek().add(new Assign(line, name, TemplateExpression.parse(tokens)));
        } else {
          throw new IllegalArgumentException("Unknown statement");
        }
        if (!tokens.atEnd()) {
          throw new IllegalArgumentException("Unexpected " + tokens.next());
        }
      } catch (IllegalArgumentException e) {
        throw new IllegalArgumentException("Template line " + line + ": " + e.getMessage() + " in <% " + statement + " %>", e);
      }
    }

    private TemplateExpression condition(Tokens tokens) {
      tokens.expect("(");
      TemplateExpression condition = TemplateExpression.parse(tokens);
      tokens.expect(")");
      return condition;
    }

    private List<Node> newBranch(If branch) {
      List<Node> block = new ArrayList<>();
      branch._branches.add(block);
      return block;
    }

    private void open(Tokens tokens, Node owner, List<Node> block) {
      tokens.expect("{");
      _owners.push(owner);
      _blocks.push(block);
    }

    private TemplateExpression parseWhole(String expression) {
      try {
        Tokens tokens = new Tokens(expression);
        TemplateExpression parsed = TemplateExpression.parse(tokens);
        if (!tokens.atEnd()) {
          throw new IllegalArgumentException("Unexpected " + tokens.next());
        }
        return parsed;
      } catch (IllegalArgumentException e) {
        throw new IllegalArgumentException("Template line " + _line + ": " + e.getMessage() + " in " + expression.trim(), e);
      }
    }
  }
}
