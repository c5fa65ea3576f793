// Stand-in for the Gosu parser, reading a Gosu class file whole into a parse tree: its members
// (functions, constructors, property accessors, vars) and their bodies, statements ("var", "return",
// "if", "while", assignments, calls, blocks) and expressions ("or"/"||", "and"/"&&", ==, !=, <, >,
// <=, >=, "typeis", +, -, *, /, %, unary - and "!"/"not", "as", member access with "." and "?.", calls,
// "new", literals, names of locals, parameters, fields, properties and types). Each expression gets
// its type through the type system; where a value meets another type (a typed var's initializer, an
// assignment, an argument, a returned value, a condition) and is not assignable to it, the parser
// puts an implicit conversion with the coercer the coercion manager names. Names are matched without
// regard to case, with a warning where the case differs. What it cannot read or type is an error.
// Blocks, queries, loops other than "while", and nested classes are not read.
package gw.internal.gosu.parser;

import gw.internal.gosu.parser.expressions.AdditiveExpression;
import gw.internal.gosu.parser.expressions.ArithmeticExpression;
import gw.internal.gosu.parser.expressions.BinaryExpression;
import gw.internal.gosu.parser.expressions.ConditionalAndExpression;
import gw.internal.gosu.parser.expressions.Identifier;
import gw.internal.gosu.parser.expressions.ImplicitTypeAsExpression;
import gw.internal.gosu.parser.expressions.Literal;
import gw.internal.gosu.parser.expressions.MemberAccess;
import gw.internal.gosu.parser.expressions.MethodCallExpression;
import gw.internal.gosu.parser.expressions.NewExpression;
import gw.internal.gosu.parser.expressions.ParenthesizedExpression;
import gw.internal.gosu.parser.expressions.StringLiteral;
import gw.internal.gosu.parser.expressions.TypeAsExpression;
import gw.internal.gosu.parser.expressions.TypeIsExpression;
import gw.internal.gosu.parser.expressions.TypeLiteral;
import gw.internal.gosu.parser.expressions.UnaryExpression;
import gw.internal.gosu.parser.statements.ClassFileStatement;
import gw.internal.gosu.parser.statements.IfStatement;
import gw.internal.gosu.parser.statements.Statement;
import gw.lang.parser.ICoercer;
import gw.lang.parser.IParseIssue;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.parser.exceptions.ErrantGosuClassException;
import gw.lang.parser.resources.Res;
import gw.lang.parser.resources.ResourceKey;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the source into tokens first, then walks them by index in _pos. The package and uses lines
 * and the class header are skipped, and a first pass records each class-level var's type so that
 * every body can use any of them. A second pass then reads the members in order. Statements and
 * expressions are read by recursive descent, one method per precedence level; locals live in a
 * stack of scope maps that starts from a member's parameters and is emptied after each body. Each
 * error is recorded before a SyntaxError unwinds. A block or the member loop catches it, skips
 * past the erroneous line, and goes on, so one pass can record several errors; an error that
 * escapes the member loop, such as an unterminated string, ends the read.
 */
class GosuBodyParser {
  private static final Set<String> MODIFIERS = new HashSet<>(Arrays.asList(
      "public", "protected", "private", "internal", "static", "abstract", "final", "override"));
  private static final Set<String> MEMBER_STARTS = new HashSet<>(Arrays.asList(
      "function", "construct", "property", "var", "delegate", "class", "interface", "enum", "structure", "@", "}"));
  private static final Set<String> STATEMENT_KEYWORDS = new HashSet<>(Arrays.asList(
      "var", "return", "if", "else", "while", "function", "property", "construct", "uses", "package"));
  private static final String[] OPERATORS = {"?.", "==", "!=", "<=", ">=", "&&", "||", "->", "+=", "-=", "++", "--"};
  private static final String[] NUMERIC_RANKS = {"byte", "short", "char", "int", "long", "float", BigInteger.class.getName(),
      "double", BigDecimal.class.getName()};

  private enum Kind { NAME, NUMBER, STRING, CHAR, OPERATOR }

  private static final class Token {
    final Kind kind;
    final String text;
    final int offset;
    final int end;
    final int line;
    final int column;

    Token(Kind kind, String text, int offset, int end, int line, int column) {
      this.kind = kind;
      this.text = text;
      this.offset = offset;
      this.end = end;
      this.line = line;
      this.column = column;
    }
  }

  /** Ends the statement being read; the error is recorded already. */
  private static final class SyntaxError extends RuntimeException {
    final int line;

    SyntaxError(int line) {
      super(null, null, false, false);
      this.line = line;
    }
  }

  private final GosuClass _class;
  private final String _source;
  private final List<Token> _tokens = new ArrayList<>();
  private final List<IParseIssue> _errors = new ArrayList<>();
  private final Map<String, IType> _fields = new LinkedHashMap<>();
  private final Deque<Map<String, IType>> _scopes = new ArrayDeque<>();
  private final Set<String> _functionTypeVariables = new HashSet<>();
  private IType _returnType;
  private int _pos;

  GosuBodyParser(GosuClass gosuClass, String source) {
    _class = gosuClass;
    _source = source;
  }

  /** Parses the file; the class's declaration must read without errors (GosuClass.isValid). */
  GosuClassParseInfo parse() {
    List<ParsedElement> members = new ArrayList<>();
    try {
      tokenize();
      skipHeader();
      int bodyStart = _pos;
      collectFields();
      _pos = bodyStart;
      while (!is("}")) {
        if (atEnd()) {
          throw syntaxError("Missing '}' at the end of " + _class.getRelativeName());
        }
        try {
          ParsedElement member = member();
          if (member != null) {
            members.add(member);
          }
        } catch (SyntaxError e) {
          recover(e.line);
        }
      }
    } catch (SyntaxError e) {
      // recorded: the rest of the file is not read
    }
    ClassFileStatement file = new ClassFileStatement(members);
    file.setLocation(0, Math.max(_source.length() - 1, 0), 1, 1);
    return new GosuClassParseInfo(file, _errors);
  }

  // ---- tokens

  private void tokenize() {
    String s = _source;
    int line = 1;
    int lineStart = 0;
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      int start = i;
      if (c == '\n') {
        line++;
        lineStart = ++i;
        continue;
      }
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      if (s.startsWith("//", i)) {
        i = s.indexOf('\n', i) < 0 ? s.length() : s.indexOf('\n', i);
        continue;
      }
      if (s.startsWith("/*", i)) {
        int end = s.indexOf("*/", i + 2);
        i = end < 0 ? s.length() : end + 2;
        for (int j = start; j < i; j++) {
          if (s.charAt(j) == '\n') {
            line++;
            lineStart = j + 1;
          }
        }
        continue;
      }
      Kind kind;
      if (c == '"' || c == '\'') {
        i++;
        while (i < s.length() && s.charAt(i) != c && s.charAt(i) != '\n') {
          i += s.charAt(i) == '\\' ? 2 : 1;
        }
        if (i >= s.length() || s.charAt(i) != c) {
          _tokens.add(new Token(Kind.OPERATOR, "", start, start + 1, line, start - lineStart + 1));
          _pos = _tokens.size() - 1;
          throw syntaxError("Unterminated string");
        }
        i++;
        kind = c == '\'' && unescape(s.substring(start, i)).length() == 1 ? Kind.CHAR : Kind.STRING;
      } else if (Character.isDigit(c)) {
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i))
            || s.charAt(i) == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
          i++;
        }
        kind = Kind.NUMBER;
      } else if (Character.isJavaIdentifierStart(c)) {
        while (i < s.length() && Character.isJavaIdentifierPart(s.charAt(i))) {
          i++;
        }
        kind = Kind.NAME;
      } else {
        i++;
        for (String operator : OPERATORS) {
          if (s.startsWith(operator, start)) {
            i = start + operator.length();
            break;
          }
        }
        kind = Kind.OPERATOR;
      }
      _tokens.add(new Token(kind, s.substring(start, i), start, i, line, start - lineStart + 1));
    }
  }

  /** The value of a quoted literal. */
  private static String unescape(String quoted) {
    StringBuilder value = new StringBuilder();
    for (int i = 1; i < quoted.length() - 1; i++) {
      char c = quoted.charAt(i);
      if (c == '\\' && i + 1 < quoted.length() - 1) {
        c = quoted.charAt(++i);
        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c;
      }
      value.append(c);
    }
    return value.toString();
  }

  private boolean atEnd() {
    return _pos >= _tokens.size();
  }

  private Token peek() {
    return atEnd() ? null : _tokens.get(_pos);
  }

  private boolean is(String text) {
    return !atEnd() && _tokens.get(_pos).kind != Kind.STRING && _tokens.get(_pos).text.equals(text);
  }

  private Token next() {
    if (atEnd()) {
      throw syntaxError("Unexpected end of file");
    }
    return _tokens.get(_pos++);
  }

  private Token expect(String text) {
    if (!is(text)) {
      throw syntaxError("Expected '" + text + "' but found '" + (atEnd() ? "end of file" : peek().text) + "'");
    }
    return next();
  }

  private String identifier() {
    if (atEnd() || peek().kind != Kind.NAME) {
      throw syntaxError("Expected a name but found '" + (atEnd() ? "end of file" : peek().text) + "'");
    }
    return next().text;
  }

  private int line() {
    return atEnd() ? (_tokens.isEmpty() ? 1 : _tokens.get(_tokens.size() - 1).line) : peek().line;
  }

  /** Skips what follows an error: the rest of its line and the lines continuing it, up to a '}' that closes the enclosing block. */
  private void recover(int line) {
    int depth = 0;
    while (!atEnd()) {
      Token token = peek();
      if (depth == 0 && (token.line > line && !token.text.equals(")") && !token.text.equals("]") || token.text.equals("}"))) {
        return;
      }
      depth += token.text.equals("{") || token.text.equals("(") ? 1 : token.text.equals("}") || token.text.equals(")") ? -1 : 0;
      _pos++;
    }
  }

  // ---- issues

  private SyntaxError syntaxError(String message) {
    int line = line();
    _errors.add(new ParseIssue(Res.MSG_SYNTAX_ERROR, new Object[0], null, line, message));
    return new SyntaxError(line);
  }

  private void error(ParsedElement element, ResourceKey key, String message, Object... args) {
    _errors.add(new ParseIssue(key, args, element, element.getLocation().getLineNum(), message));
  }

  private void caseWarning(ParsedElement element, ResourceKey key, String written, String declared) {
    element.addWarning(new ParseIssue(key, new Object[]{written, declared}, element, element.getLocation().getLineNum(),
        "'" + written + "' is declared as '" + declared + "'"));
  }

  /** Places the element from the token to the last token read. */
  private <T extends ParsedElement> T locate(T element, Token first) {
    Token last = _tokens.get(_pos - 1);
    element.setLocation(first.offset, last.end - 1, first.line, first.column);
    return element;
  }

  // ---- the class and its members

  private void skipHeader() {
    if (is("package")) {
      next();
      qualifiedName();
    }
    while (is(";") || is("uses")) {
      if (next().text.equals("uses")) {
        qualifiedName();
        if (is(".")) {
          next();
          expect("*");
        }
      }
    }
    while (!is("{")) {
      next();
    }
    next();
    // Gosu parses an enum's constants and their constructor arguments; this stub skips everything
    // before the first member unread, so errors in that part are never reported.
    if (_class.isEnum()) {
      while (!atEnd() && !is(";") && !MEMBER_STARTS.contains(peek().text) && !MODIFIERS.contains(peek().text)) {
        skipBalanced();
      }
    }
  }

  private String qualifiedName() {
    StringBuilder name = new StringBuilder(identifier());
    while (is(".") && _pos + 1 < _tokens.size() && _tokens.get(_pos + 1).kind == Kind.NAME) {
      next();
      name.append('.').append(next().text);
    }
    return name.toString();
  }

  /** Skips one token, or a bracketed run of tokens. */
  private void skipBalanced() {
    int depth = 0;
    do {
      String text = next().text;
      depth += text.equals("(") || text.equals("{") || text.equals("[") ? 1 : text.equals(")") || text.equals("}") || text.equals("]") ? -1 : 0;
    } while (depth > 0);
  }

  /** The declared type of each var of the class, read before the bodies so that they may use any of them. */
  private void collectFields() {
    int depth = 0;
    while (!atEnd() && depth >= 0) {
      Token token = next();
      if (depth == 0 && token.text.equals("var") && !atEnd() && peek().kind == Kind.NAME) {
        String name = next().text;
        _fields.put(name, is(":") ? declaredType() : TypeSystem.get(Object.class));
      }
      depth += token.text.equals("{") ? 1 : token.text.equals("}") ? -1 : 0;
    }
  }

  private IType declaredType() {
    try {
      next();
      return typeRef();
    } catch (SyntaxError e) {
      return TypeSystem.get(Object.class);
    }
  }

  private ParsedElement member() {
    Token first = peek();
    while (is("@") || MODIFIERS.contains(peek().text)) {
      if (next().text.equals("@")) {
        qualifiedName();
        if (is("(")) {
          skipBalanced();
        }
      }
    }
    _functionTypeVariables.clear();
    _returnType = null;
    switch (peek().text) {
      case "function": {
        next();
        identifier();
        if (is("<")) {
          typeVariables();
        }
        Map<String, IType> parameters = parameters();
        _returnType = is(":") ? declaredType() : TypeSystem.get(void.class);
        return locate(new Statement("function", body(parameters)), first);
      }
      case "construct": {
        next();
        _returnType = TypeSystem.get(void.class);
        return locate(new Statement("construct", body(parameters())), first);
      }
      case "property": {
        next();
        String accessor = identifier();
        identifier();
        Map<String, IType> parameters = parameters();
        _returnType = accessor.equals("get") && is(":") ? declaredType() : TypeSystem.get(void.class);
        return locate(new Statement("property", body(parameters)), first);
      }
      case "var":
        return locate(fieldVar(), first);
      case "delegate":
      case "class":
      case "interface":
      case "enum":
      case "structure":
        // A delegate declaration is skipped here without being read, unlike in Gosu, which parses
        // it, so errors in it go unreported.
        next();
        while (!atEnd() && !(MEMBER_STARTS.contains(peek().text) && !is("{")) && !MODIFIERS.contains(peek().text)) {
          skipBalanced();
        }
        return null;
      case ";":
        next();
        return null;
      default:
        throw syntaxError("Unexpected '" + peek().text + "' in the body of " + _class.getRelativeName());
    }
  }

  private void typeVariables() {
    expect("<");
    while (!is(">")) {
      _functionTypeVariables.add(identifier());
      if (is("extends") || is(":")) {
        next();
        typeRef();
      }
      if (!is(">")) {
        expect(",");
      }
    }
    next();
  }

  private Map<String, IType> parameters() {
    Map<String, IType> parameters = new LinkedHashMap<>();
    expect("(");
    while (!is(")")) {
      String name = identifier();
      expect(":");
      parameters.put(name, typeRef());
      // Gosu parses and type-checks a default parameter value; this stub skips its tokens up to
      // the next ',' or ')' unread, so a wrong or mistyped default is not reported.
      if (is("=")) {
        while (!is(",") && !is(")")) {
          skipBalanced();
        }
      }
      if (!is(")")) {
        expect(",");
      }
    }
    next();
    return parameters;
  }

  /** The body of a function, constructor or accessor, with its parameters in scope; none for an abstract one. */
  private List<ParsedElement> body(Map<String, IType> parameters) {
    if (!is("{")) {
      return Collections.emptyList();
    }
    _scopes.push(parameters);
    try {
      return Collections.singletonList(block());
    } finally {
      _scopes.clear();
    }
  }

  private Statement fieldVar() {
    next();
    String name = identifier();
    IType declared = null;
    if (is(":")) {
      next();
      declared = typeRef();
    }
    if (is("as")) {
      next();
      if (is("readonly")) {
        next();
      }
      identifier();
    }
    List<ParsedElement> children = new ArrayList<>();
    if (is("=")) {
      next();
      Expression value = expression();
      children.add(declared != null ? coerce(value, declared) : value);
      if (declared == null) {
        _fields.put(name, valueType(value));
      }
    }
    return new Statement("var", children);
  }

  // ---- types

  /** A type: a name with type arguments (erased) and array brackets. */
  private IType typeRef() {
    Token first = peek();
    // A block type such as block(x : int) : String is valid in Gosu, but this stub records it as a
    // syntax error.
    if (is("block")) {
      throw syntaxError("Block types are not read");
    }
    String name = qualifiedName();
    if (is("<")) {
      int depth = 0;
      do {
        String text = next().text;
        depth += text.equals("<") ? 1 : text.equals(">") ? -1 : 0;
      } while (depth > 0);
    }
    IType type = resolveTypeName(name);
    if (type == null) {
      _pos = _tokens.indexOf(first);
      throw syntaxError("Could not resolve type " + name);
    }
    while (is("[") && _pos + 1 < _tokens.size() && _tokens.get(_pos + 1).text.equals("]")) {
      _pos += 2;
      type = type.getArrayType();
    }
    return type;
  }

  /** The type a name in the class names: a type variable (its bound), else as the class resolves names; null for none. */
  private IType resolveTypeName(String name) {
    // In Gosu a function's type variable is a type of its own, limited by the bound written after
    // extends; this stub gives Object for it and drops any bound that typeVariables read.
    if (_functionTypeVariables.contains(name)) {
      return TypeSystem.get(Object.class);
    }
    for (IGenericTypeVariable variable : _class.getGenericTypeVariables()) {
      if (variable.getName().equals(name)) {
        return variable.getBoundingType();
      }
    }
    IType type = _class.resolveName(name);
    return type != null && type.getName().equals("void") ? null : type;
  }

  private static boolean isVoid(IType type) {
    return type.getName().equals("void");
  }

  private static boolean isNull(Expression expression) {
    return expression instanceof Literal && ((Literal) expression).isNullLiteral();
  }

  /** The type a var without a declared type takes from its value. */
  private IType valueType(Expression value) {
    return isNull(value) ? TypeSystem.get(Object.class) : value.getType();
  }

  /** The value, with an implicit conversion where it is not assignable to the type. */
  private Expression coerce(Expression value, IType type) {
    if (type == null || isVoid(type)) {
      return value;
    }
    if (isNull(value)) {
      if (type.isPrimitive()) {
        error(value, Res.MSG_TYPE_MISMATCH, "null cannot be a " + type.getName());
      }
      return value;
    }
    if (type.isAssignableFrom(value.getType())) {
      return value;
    }
    ICoercer coercer = CoercionManager.findCoercer(value.getType(), type);
    if (coercer == null) {
      error(value, Res.MSG_TYPE_MISMATCH, "Type mismatch: cannot convert from " + value.getType().getName() + " to " + type.getName(),
          value.getType().getName(), type.getName());
      return value;
    }
    return new ImplicitTypeAsExpression(value, type, coercer);
  }

  /** 0 when the value is assignable to the type, 1 when it converts to it, -1 when neither. */
  private static int conversionCost(Expression value, IType type) {
    if (isNull(value)) {
      return type.isPrimitive() ? -1 : 0;
    }
    if (type.isAssignableFrom(value.getType())) {
      return 0;
    }
    return CoercionManager.findCoercer(value.getType(), type) != null ? 1 : -1;
  }

  // ---- statements

  private Statement block() {
    Token first = expect("{");
    _scopes.push(new LinkedHashMap<>());
    List<ParsedElement> statements = new ArrayList<>();
    while (!is("}")) {
      if (atEnd()) {
        throw syntaxError("Missing '}'");
      }
      try {
        ParsedElement statement = statement();
        if (statement != null) {
          statements.add(statement);
        }
      } catch (SyntaxError e) {
        recover(e.line);
      }
    }
    next();
    _scopes.pop();
    return locate(new Statement("block", statements), first);
  }

  private ParsedElement statement() {
    Token first = peek();
    ParsedElement statement;
    switch (first.text) {
      case "{":
        return block();
      case ";":
        next();
        return null;
      case "var": {
        next();
        String name = identifier();
        IType declared = null;
        if (is(":")) {
          next();
          declared = typeRef();
        }
        Expression value = null;
        if (is("=")) {
          next();
          try {
            value = expression();
          } catch (SyntaxError e) {
            if (declared != null) {
              _scopes.peek().put(name, declared);
            }
            throw e;
          }
        } else if (declared == null) {
          throw syntaxError("The var " + name + " needs a type or a value");
        }
        _scopes.peek().put(name, declared != null ? declared : valueType(value));
        statement = new Statement("var", value == null ? Collections.emptyList()
            : Collections.singletonList(declared != null ? coerce(value, declared) : value));
        break;
      }
      case "return": {
        next();
        Expression value = null;
        if (!atEnd() && !is("}") && !is(";") && peek().line == first.line) {
          value = coerce(expression(), _returnType);
        }
        statement = new Statement("return", value == null ? Collections.emptyList() : Collections.singletonList(value));
        break;
      }
      case "if": {
        next();
        Expression condition = condition();
        ParsedElement then = statement();
        ParsedElement otherwise = null;
        if (is("else")) {
          next();
          otherwise = statement();
        }
        statement = new IfStatement(condition, then, otherwise);
        break;
      }
      case "while": {
        next();
        Expression condition = condition();
        List<ParsedElement> children = new ArrayList<>(Collections.singletonList(condition));
        ParsedElement body = statement();
        if (body != null) {
          children.add(body);
        }
        statement = new Statement("while", children);
        break;
      }
      default: {
        Expression expression = expression();
        // In Gosu, i++, i--, x += 1 and x -= 1 are statements. Here these operators are tokenized
        // but no statement takes them, so each such line ends in the "Expected a statement" error
        // below.
        if (is("=")) {
          next();
          boolean writable = expression instanceof Identifier ? ((Identifier) expression).isWritable()
              : expression instanceof FieldAccess
              || expression instanceof MemberAccess && ((MemberAccess) expression).getPropertyInfo().isWritable();
          if (!writable) {
            error(expression, Res.MSG_SYNTAX_ERROR, "The left side of '=' cannot be assigned to");
          }
          statement = new Statement("assignment", Arrays.asList(expression, coerce(expression(), expression.getType())));
        } else if (expression instanceof MethodCallExpression || expression instanceof NewExpression) {
          statement = new Statement("call", Collections.singletonList(expression));
        } else {
          _pos = _tokens.indexOf(first);
          throw syntaxError("Expected a statement but found an expression");
        }
      }
    }
    locate(statement, first);
    if (is(";")) {
      next();
    }
    return statement;
  }

  private Expression condition() {
    expect("(");
    Expression condition = coerce(expression(), TypeSystem.get(boolean.class));
    expect(")");
    return condition;
  }

  // ---- expressions

  private Expression expression() {
    Token first = peek();
    Expression lhs = conditionalAnd();
    while (is("||") || is("or")) {
      next();
      Expression rhs = conditionalAnd();
      lhs = locate(new BinaryExpression(toBoolean(lhs), toBoolean(rhs), TypeSystem.get(boolean.class)), first);
    }
    return lhs;
  }

  private Expression toBoolean(Expression expression) {
    return coerce(expression, TypeSystem.get(boolean.class));
  }

  private Expression conditionalAnd() {
    Token first = peek();
    Expression lhs = equality();
    while (is("&&") || is("and")) {
      next();
      Expression rhs = equality();
      lhs = locate(new ConditionalAndExpression(toBoolean(lhs), toBoolean(rhs), TypeSystem.get(boolean.class)), first);
    }
    return lhs;
  }

  private Expression equality() {
    Token first = peek();
    Expression lhs = relational();
    while (is("==") || is("!=")) {
      next();
      lhs = locate(new BinaryExpression(lhs, relational(), TypeSystem.get(boolean.class)), first);
    }
    return lhs;
  }

  private Expression relational() {
    Token first = peek();
    Expression lhs = additive();
    while (is("<") || is(">") || is("<=") || is(">=") || is("typeis")) {
      String operator = next().text;
      if (operator.equals("typeis")) {
        Token typeStart = peek();
        TypeLiteral type = locate(new TypeLiteral(typeRef()), typeStart);
        // Gosu narrows the tested value to the named type in code that typeis guards; this stub
        // changes no scope or type. A later member access on that value is still checked against
        // its declared type.
        lhs = locate(new TypeIsExpression(lhs, type, TypeSystem.get(boolean.class)), first);
      } else {
        Expression rhs = additive();
        if (numericRank(lhs.getType()) < 0 && !TypeSystem.get(Comparable.class).isAssignableFrom(lhs.getType())) {
          error(lhs, Res.MSG_TYPE_MISMATCH, "'" + operator + "' cannot compare a " + lhs.getType().getName());
        }
        lhs = locate(new BinaryExpression(lhs, rhs, TypeSystem.get(boolean.class)), first);
      }
    }
    return lhs;
  }

  private Expression additive() {
    Token first = peek();
    Expression lhs = multiplicative();
    while (is("+") || is("-")) {
      String operator = next().text;
      Expression rhs = multiplicative();
      boolean concatenation = operator.equals("+")
          && (lhs.getType().getName().equals("java.lang.String") || rhs.getType().getName().equals("java.lang.String"));
      IType type = concatenation ? TypeSystem.get(String.class) : arithmeticType(lhs, operator, rhs);
      lhs = locate(new AdditiveExpression(lhs, rhs, type), first);
    }
    return lhs;
  }

  private Expression multiplicative() {
    Token first = peek();
    Expression lhs = unary();
    while (is("*") || is("/") || is("%")) {
      String operator = next().text;
      Expression rhs = unary();
      lhs = locate(new ArithmeticExpression(lhs, rhs, arithmeticType(lhs, operator, rhs)), first);
    }
    return lhs;
  }

  /** The rank of a numeric type among the numeric types (its box counts as it), -1 for another type. */
  private static int numericRank(IType type) {
    IType primitive = TypeSystem.getPrimitiveType(type);
    return Arrays.asList(NUMERIC_RANKS).indexOf(primitive != null ? primitive.getName() : type.getName());
  }

  /** The type of arithmetic on the operands: the wider one, int at least. */
  private IType arithmeticType(Expression lhs, String operator, Expression rhs) {
    int lhsRank = numericRank(lhs.getType());
    int rhsRank = numericRank(rhs.getType());
    if (lhsRank < 0 || rhsRank < 0) {
      error(lhs, Res.MSG_TYPE_MISMATCH, "'" + operator + "' cannot take a " + lhs.getType().getName() + " and a " + rhs.getType().getName());
      return lhs.getType();
    }
    return TypeSystem.getByFullName(NUMERIC_RANKS[Math.max(Math.max(lhsRank, rhsRank), 3)]);
  }

  private Expression unary() {
    Token first = peek();
    if (is("-")) {
      next();
      Expression operand = unary();
      if (numericRank(operand.getType()) < 0) {
        error(operand, Res.MSG_TYPE_MISMATCH, "'-' cannot take a " + operand.getType().getName());
      }
      return locate(new UnaryExpression(operand, operand.getType()), first);
    }
    if (is("!") || is("not")) {
      next();
      return locate(new UnaryExpression(toBoolean(unary()), TypeSystem.get(boolean.class)), first);
    }
    Expression expression = postfix();
    while (is("as")) {
      next();
      IType type = typeRef();
      expression = locate(new TypeAsExpression(expression, type, castCoercer(expression, type)), first);
    }
    return expression;
  }

  /** The coercer of an explicit cast: none up the type hierarchy, a run-time check down it, else the coercion manager's. */
  private ICoercer castCoercer(Expression value, IType type) {
    if (isNull(value) && !type.isPrimitive() || type.isAssignableFrom(value.getType())) {
      return null;
    }
    if (value.getType().isAssignableFrom(type)) {
      return new RuntimeCoercer();
    }
    ICoercer coercer = CoercionManager.findCoercer(value.getType(), type);
    if (coercer == null) {
      error(value, Res.MSG_TYPE_MISMATCH, "A " + value.getType().getName() + " cannot be cast to " + type.getName());
    }
    return coercer;
  }

  private Expression postfix() {
    Token first = peek();
    Expression expression = primary();
    // Gosu's ?. gives null when the root is null instead of failing; this stub builds the same
    // node for ?. as for ., so the tree does not tell them apart.
    while (is(".") || is("?.")) {
      next();
      Token nameToken = peek();
      String name = identifier();
      IType rootType = expression.getType();
      boolean isStatic = expression instanceof TypeLiteral;
      IType ownerType = isStatic ? ((TypeLiteral) expression).getType().getType() : rootType;
      if (is("(")) {
        List<Expression> args = arguments();
        expression = checkCase(locate(call(expression, ownerType, name, args, isStatic, nameToken), first), name);
      } else if (!isStatic && ownerType == _class && _fields.containsKey(name)) {
        expression = locate(new FieldAccess(expression, _fields.get(name)), first);
      } else {
        IPropertyInfo property = findProperty(ownerType, name, isStatic);
        if (property == null) {
          _pos = _tokens.indexOf(nameToken);
          throw syntaxError("No property " + name + " on " + ownerType.getName());
        }
        expression = locate(new MemberAccess(expression, property), first);
        if (!property.getName().equals(name)) {
          caseWarning(expression, Res.MSG_PROPERTY_CASE_MISMATCH, name, property.getName());
        }
      }
    }
    return expression;
  }

  private List<Expression> arguments() {
    List<Expression> args = new ArrayList<>();
    expect("(");
    while (!is(")")) {
      args.add(expression());
      if (!is(")")) {
        expect(",");
      }
    }
    next();
    return args;
  }

  private Expression primary() {
    Token first = next();
    switch (first.kind) {
      case NUMBER:
        return locate(new Literal(numberType(first), false), first);
      case STRING:
        return locate(new StringLiteral(unescape(first.text)), first);
      case CHAR:
        return locate(new Literal(TypeSystem.get(char.class), false), first);
      default:
    }
    switch (first.text) {
      case "true":
      case "false":
        return locate(new Literal(TypeSystem.get(boolean.class), false), first);
      case "null":
        return locate(new Literal(TypeSystem.get(Object.class), true), first);
      case "this":
        return locate(new Identifier(_class, false), first);
      case "(": {
        Expression expression = expression();
        expect(")");
        return locate(new ParenthesizedExpression(expression), first);
      }
      case "new": {
        IType type = typeRef();
        List<Expression> args = arguments();
        return locate(construct(type, args, first), first);
      }
      default:
    }
    if (first.kind != Kind.NAME || STATEMENT_KEYWORDS.contains(first.text)) {
      _pos--;
      throw syntaxError("Expected an expression but found '" + first.text + "'");
    }
    String name = first.text;
    if (is("(")) {
      List<Expression> args = arguments();
      return checkCase(locate(call(null, _class, name, args, false, first), first), name);
    }
    List<Map<String, IType>> vars = new ArrayList<>(_scopes);
    vars.add(_fields);
    for (boolean sameCase : new boolean[]{true, false}) {
      for (Map<String, IType> scope : vars) {
        for (Map.Entry<String, IType> var : scope.entrySet()) {
          if (sameCase ? var.getKey().equals(name) : var.getKey().equalsIgnoreCase(name)) {
            return named(first, name, var.getKey(), var.getValue(), true, Res.MSG_VAR_CASE_MISMATCH);
          }
        }
      }
    }
    IPropertyInfo property = findProperty(_class, name, false);
    if (property != null) {
      return named(first, name, property.getName(), property.getFeatureType(), property.isWritable(), Res.MSG_PROPERTY_CASE_MISMATCH);
    }
    return typeLiteral(first);
  }

  private Expression named(Token first, String written, String declared, IType type, boolean writable, ResourceKey caseKey) {
    Expression identifier = locate(new Identifier(type, writable), first);
    if (!written.equals(declared)) {
      caseWarning(identifier, caseKey, written, declared);
    }
    return identifier;
  }

  /** The type that the name and the names that follow it with dots name: the shortest that resolves. */
  private Expression typeLiteral(Token first) {
    StringBuilder name = new StringBuilder(first.text);
    int end = _pos;
    while (true) {
      IType type = resolveTypeName(name.toString());
      if (type != null) {
        _pos = end;
        return locate(new TypeLiteral(type), first);
      }
      if (end + 1 < _tokens.size() && _tokens.get(end).text.equals(".") && _tokens.get(end + 1).kind == Kind.NAME) {
        name.append('.').append(_tokens.get(end + 1).text);
        end += 2;
      } else {
        _pos--;
        throw syntaxError("No variable, property or type named " + first.text);
      }
    }
  }

  private static IType numberType(Token token) {
    String text = token.text.toLowerCase();
    if (text.startsWith("0x")) {
      return TypeSystem.get(text.endsWith("l") ? long.class : int.class);
    }
    if (text.endsWith("bd")) {
      return TypeSystem.get(BigDecimal.class);
    }
    if (text.endsWith("bi")) {
      return TypeSystem.get(BigInteger.class);
    }
    if (text.endsWith("l")) {
      return TypeSystem.get(long.class);
    }
    if (text.endsWith("f")) {
      return TypeSystem.get(float.class);
    }
    return text.contains(".") || text.contains("e") || text.endsWith("d") ? TypeSystem.get(double.class) : TypeSystem.get(int.class);
  }

  // ---- members of types

  private ITypeInfo typeInfo(IType type) {
    try {
      return type.getTypeInfo();
    } catch (ErrantGosuClassException e) {
      throw syntaxError(e.getMessage());
    }
  }

  /** The property of that name, in this case or another; static ones only, or instance ones first. */
  private IPropertyInfo findProperty(IType type, String name, boolean isStatic) {
    if (type.isPrimitive()) {
      return null;
    }
    IPropertyInfo match = null;
    for (IPropertyInfo property : typeInfo(type).getProperties()) {
      if (property.getName().equalsIgnoreCase(name) && (!isStatic || property.isStatic())
          && (match == null || rank(property, name) < rank(match, name))) {
        match = property;
      }
    }
    return match;
  }

  /** 0 for an instance property of the name in its case, more for another case, more for a static one. */
  private static int rank(IPropertyInfo property, String name) {
    return (property.getName().equals(name) ? 0 : 2) + (property.isStatic() ? 1 : 0);
  }

  /** The call of the method of that name whose parameters the arguments fit best, converted to them. */
  private Expression call(Expression root, IType type, String name, List<Expression> args, boolean isStatic, Token nameToken) {
    List<IMethodInfo> candidates = new ArrayList<>();
    List<IMethodInfo> inOtherCase = new ArrayList<>();
    for (IMethodInfo method : typeInfo(type).getMethods()) {
      if (method.getDisplayName().equalsIgnoreCase(name) && method.getParameters().length == args.size() && (!isStatic || method.isStatic())) {
        (method.getDisplayName().equals(name) ? candidates : inOtherCase).add(method);
      }
    }
    IMethodInfo method = best(candidates.isEmpty() ? inOtherCase : candidates, args);
    if (method == null) {
      _pos = _tokens.indexOf(nameToken);
      throw syntaxError("No function " + name + " on " + type.getName() + " takes " + argTypes(args));
    }
    return new MethodCallExpression(root, method, converted(method.getParameters(), args));
  }

  /** The located call, warned of where its name is written in another case than its method's. */
  private Expression checkCase(Expression call, String written) {
    String declared = ((MethodCallExpression) call).getMethodInfo().getDisplayName();
    if (!declared.equals(written)) {
      caseWarning(call, Res.MSG_FUNCTION_CASE_MISMATCH, written, declared);
    }
    return call;
  }

  private Expression construct(IType type, List<Expression> args, Token first) {
    List<? extends IConstructorInfo> constructors = typeInfo(type).getConstructors();
    if (constructors.isEmpty() && args.isEmpty() && type instanceof GosuClass) {
      return new NewExpression(type, args);
    }
    IConstructorInfo constructor = best(constructors, args);
    if (constructor == null) {
      _pos = _tokens.indexOf(first);
      throw syntaxError("No constructor of " + type.getName() + " takes " + argTypes(args));
    }
    return new NewExpression(type, converted(constructor.getParameters(), args));
  }

  private static String argTypes(List<Expression> args) {
    List<String> names = new ArrayList<>();
    for (Expression arg : args) {
      names.add(isNull(arg) ? "null" : arg.getType().getName());
    }
    return "(" + String.join(", ", names) + ")";
  }

  /** The feature whose parameters take the arguments with the fewest conversions; the first of equals. */
  private static <T extends IFeatureInfo> T best(List<? extends T> features, List<Expression> args) {
    T best = null;
    int bestCost = Integer.MAX_VALUE;
    for (T feature : features) {
      IParameterInfo[] parameters = feature instanceof IMethodInfo ? ((IMethodInfo) feature).getParameters()
          : ((IConstructorInfo) feature).getParameters();
      if (parameters.length != args.size()) {
        continue;
      }
      int cost = 0;
      for (int i = 0; i < parameters.length && cost >= 0; i++) {
        int argCost = conversionCost(args.get(i), parameters[i].getFeatureType());
        cost = argCost < 0 ? -1 : cost + argCost;
      }
      if (cost >= 0 && cost < bestCost) {
        best = feature;
        bestCost = cost;
      }
    }
    return best;
  }

  private List<Expression> converted(IParameterInfo[] parameters, List<Expression> args) {
    List<Expression> converted = new ArrayList<>();
    for (int i = 0; i < args.size(); i++) {
      converted.add(coerce(args.get(i), parameters[i].getFeatureType()));
    }
    return converted;
  }

  /** "value._field" of a value of the enclosing class. */
  private static final class FieldAccess extends Expression {
    FieldAccess(Expression root, IType type) {
      super(type);
      adopt(root);
    }
  }
}
