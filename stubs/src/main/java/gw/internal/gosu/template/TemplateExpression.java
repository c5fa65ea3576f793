// Stand-in for the Gosu runtime's template expressions, in the plain forms the templates of this
// project use (see SimpleTemplateHost): string ("..." or '...'), whole-number, true, false and null
// literals; names of symbols and template variables; member access a.Name (a property: getName(),
// isName() or the public field; null when a is null) and calls a.name(args) on the value's class,
// through Java reflection; not / !, and / &&, or / ||, == and != (numbers by value), + (adding
// numbers, else joining text), c ? a : b, and parentheses.
package gw.internal.gosu.template;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

abstract class TemplateExpression {
  abstract Object eval(Scope scope);

  /** The names a template run sees: its symbols, and the variables of its for and var statements. */
  static final class Scope {
    private final Scope _parent;
    private final Map<String, Object> _values = new HashMap<>();

    Scope(Scope parent, Map<String, Object> values) {
      _parent = parent;
      _values.putAll(values);
    }

    void put(String name, Object value) {
      _values.put(name, value);
    }

    /** Gives a new value to the variable of that name that is in scope. */
    void set(String name, Object value) {
      for (Scope scope = this; scope != null; scope = scope._parent) {
        if (scope._values.containsKey(name)) {
          scope._values.put(name, value);
          return;
        }
      }
      throw new IllegalStateException("Unknown name " + name);
    }

    Object get(String name) {
      for (Scope scope = this; scope != null; scope = scope._parent) {
        if (scope._values.containsKey(name)) {
          return scope._values.get(name);
        }
      }
      throw new IllegalStateException("Unknown name " + name);
    }
  }

  /** The tokens of an expression or statement: names, literals and operators. */
  static final class Tokens {
    private final List<Object> _tokens = new ArrayList<>();
    private int _pos;

    Tokens(String text) {
      int i = 0;
      while (i < text.length()) {
        char c = text.charAt(i);
        if (Character.isWhitespace(c)) {
          i++;
        } else if (c == '"' || c == '\'') {
          // Quotes of either kind make a string of any length, so 'x' gives a String here, where
          // Gosu reads a one-character single-quoted literal as a char.
          StringBuilder s = new StringBuilder();
          int j = i + 1;
          for (; j < text.length() && text.charAt(j) != c; j++) {
            char d = text.charAt(j);
            if (d == '\\' && j + 1 < text.length()) {
              d = text.charAt(++j);
              // Only \n and \t are translated; any other escaped character stands for itself, so
              // \r gives the letter r here, where Gosu reads it as a carriage return.
              d = d == 'n' ? '\n' : d == 't' ? '\t' : d;
            }
            s.append(d);
          }
          if (j >= text.length()) {
            throw new IllegalArgumentException("Unclosed string");
          }
          _tokens.add(new StringBuilder(s));
          i = j + 1;
        } else if (Character.isDigit(c)) {
          // Only runs of digits are read, each as an Integer; Gosu's decimal, hex and suffixed
          // number literals are not read, and there is no minus sign.
          int j = i;
          while (j < text.length() && Character.isDigit(text.charAt(j))) {
            j++;
          }
          _tokens.add(Integer.valueOf(text.substring(i, j)));
          i = j;
        } else if (Character.isJavaIdentifierStart(c)) {
          int j = i;
          while (j < text.length() && Character.isJavaIdentifierPart(text.charAt(j))) {
            j++;
          }
          _tokens.add(text.substring(i, j));
          i = j;
        } else {
          String two = i + 1 < text.length() ? text.substring(i, i + 2) : "";
          String op = two.equals("||") || two.equals("&&") || two.equals("==") || two.equals("!=") ? two : String.valueOf(c);
          // Any other single character stops the read, so Gosu operators such as -, *, /, < and >
          // fail here.
          if (op.length() == 1 && "!+().,{}=?:".indexOf(c) < 0) {
            throw new IllegalArgumentException("Unexpected " + op);
          }
          _tokens.add(new Op(op));
          i += op.length();
        }
      }
    }

    boolean atEnd() {
      return _pos >= _tokens.size();
    }

    /** Whether the next token is that name or operator; it is then consumed. */
    boolean accept(String token) {
      if (!atEnd() && token.equals(String.valueOf(_tokens.get(_pos))) && !(_tokens.get(_pos) instanceof StringBuilder)) {
        _pos++;
        return true;
      }
      return false;
    }

    void expect(String token) {
      if (!accept(token)) {
        throw new IllegalArgumentException("Expected " + token + (atEnd() ? " at the end" : " before " + _tokens.get(_pos)));
      }
    }

    /** The name of an assignment "name = ...", consumed with its "="; null when the tokens start otherwise. */
    String assigned() {
      if (_pos + 1 < _tokens.size() && _tokens.get(_pos) instanceof String && "=".equals(String.valueOf(_tokens.get(_pos + 1)))
          && _tokens.get(_pos + 1) instanceof Op) {
        _pos += 2;
        return (String) _tokens.get(_pos - 2);
      }
      return null;
    }

    String name() {
      Object token = atEnd() ? null : _tokens.get(_pos);
      if (!(token instanceof String)) {
        throw new IllegalArgumentException("Expected a name" + (token == null ? " at the end" : " before " + token));
      }
      _pos++;
      return (String) token;
    }

    Object next() {
      if (atEnd()) {
        throw new IllegalArgumentException("Expression ends too soon");
      }
      return _tokens.get(_pos++);
    }
  }

  private static final class Op {
    final String _op;

    Op(String op) {
      _op = op;
    }

    @Override
    public String toString() {
      return _op;
    }
  }

  /** Reads one expression from the tokens. */
  static TemplateExpression parse(Tokens tokens) {
    TemplateExpression condition = parseOr(tokens);
    if (tokens.accept("?")) {
      TemplateExpression then = parse(tokens);
      tokens.expect(":");
      TemplateExpression otherwise = parse(tokens);
      return new Eval(scope -> test(condition.eval(scope)) ? then.eval(scope) : otherwise.eval(scope));
    }
    return condition;
  }

  private static TemplateExpression parseOr(Tokens tokens) {
    TemplateExpression left = parseAnd(tokens);
    while (tokens.accept("||") || tokens.accept("or")) {
      TemplateExpression l = left;
      TemplateExpression right = parseAnd(tokens);
      left = new Eval(scope -> test(l.eval(scope)) || test(right.eval(scope)));
    }
    return left;
  }

  private static TemplateExpression parseAnd(Tokens tokens) {
    TemplateExpression left = parseEquality(tokens);
    while (tokens.accept("&&") || tokens.accept("and")) {
      TemplateExpression l = left;
      TemplateExpression right = parseEquality(tokens);
      left = new Eval(scope -> test(l.eval(scope)) && test(right.eval(scope)));
    }
    return left;
  }

  private static TemplateExpression parseEquality(Tokens tokens) {
    TemplateExpression left = parseSum(tokens);
    boolean equal = tokens.accept("==");
    if (equal || tokens.accept("!=")) {
      TemplateExpression right = parseSum(tokens);
      return new Eval(scope -> equal == same(left.eval(scope), right.eval(scope)));
    }
    return left;
  }

  private static TemplateExpression parseSum(Tokens tokens) {
    TemplateExpression left = parseUnary(tokens);
    while (tokens.accept("+")) {
      TemplateExpression l = left;
      TemplateExpression right = parseUnary(tokens);
      left = new Eval(scope -> {
        Object a = l.eval(scope);
        Object b = right.eval(scope);
        // Any two numbers add as a long, so 1 + 2 gives the Long 3, where Gosu keeps the operands'
        // type, such as int for two ints.
        return a instanceof Number && b instanceof Number ? (Object) (((Number) a).longValue() + ((Number) b).longValue())
            : String.valueOf(a) + b;
      });
    }
    return left;
  }

  private static TemplateExpression parseUnary(Tokens tokens) {
    if (tokens.accept("!") || tokens.accept("not")) {
      TemplateExpression operand = parseUnary(tokens);
      return new Eval(scope -> !test(operand.eval(scope)));
    }
    TemplateExpression expression = parsePrimary(tokens);
    while (tokens.accept(".")) {
      TemplateExpression target = expression;
      String member = tokens.name();
      if (tokens.accept("(")) {
        List<TemplateExpression> args = new ArrayList<>();
        if (!tokens.accept(")")) {
          do {
            args.add(parse(tokens));
          } while (tokens.accept(","));
          tokens.expect(")");
        }
        expression = new Eval(scope -> {
          Object value = target.eval(scope);
          Object[] values = new Object[args.size()];
          for (int i = 0; i < values.length; i++) {
            values[i] = args.get(i).eval(scope);
          }
          if (value == null) {
            throw new IllegalStateException("Cannot call " + member + " on null");
          }
          return call(value, member, values);
        });
      } else {
        expression = new Eval(scope -> {
          Object value = target.eval(scope);
          return value == null ? null : property(value, member);
        });
      }
    }
    return expression;
  }

  private static TemplateExpression parsePrimary(Tokens tokens) {
    if (tokens.accept("(")) {
      TemplateExpression inner = parse(tokens);
      tokens.expect(")");
      return inner;
    }
    Object token = tokens.next();
    if (token instanceof StringBuilder || token instanceof Integer) {
      Object value = token instanceof StringBuilder ? token.toString() : token;
      return new Eval(scope -> value);
    }
    if (!(token instanceof String)) {
      throw new IllegalArgumentException("Unexpected " + token);
    }
    switch ((String) token) {
      case "true":
        return new Eval(scope -> Boolean.TRUE);
      case "false":
        return new Eval(scope -> Boolean.FALSE);
      case "null":
        return new Eval(scope -> null);
      default:
        return new Eval(scope -> scope.get((String) token));
    }
  }

  /** A condition's value: a boolean; null counts as false. */
  static boolean test(Object value) {
    if (value != null && !(value instanceof Boolean)) {
      throw new IllegalStateException("Not a boolean: " + value);
    }
    return Boolean.TRUE.equals(value);
  }

  private static boolean same(Object a, Object b) {
    if (a instanceof Number && b instanceof Number) {
      // Numbers compare by longValue, so the Double 1.5 equals the Integer 1 here, though Gosu
      // compares them as numbers and finds them unequal.
      return ((Number) a).longValue() == ((Number) b).longValue();
    }
    return Objects.equals(a, b);
  }

  /** The value's property: its public getName() or isName() (the name capitalized), else its public field. */
  private static Object property(Object target, String name) {
    String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (Method method : target.getClass().getMethods()) {
      if (method.getParameterCount() == 0 && !Modifier.isStatic(method.getModifiers())
          && (method.getName().equals("get" + capitalized) || method.getName().equals("is" + capitalized))) {
        return invoke(target, method, new Object[0]);
      }
    }
    for (Field field : target.getClass().getFields()) {
      if (field.getName().equals(name) && Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
        try {
          return field.get(target);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    throw new IllegalStateException("No property " + name + " on " + target.getClass().getName());
  }

  /** Calls the value's public method of that name that takes such arguments. */
  private static Object call(Object target, String name, Object[] args) {
    for (Method method : target.getClass().getMethods()) {
      if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
        return invoke(target, method, args);
      }
    }
    throw new IllegalStateException("No method " + name + " of " + target.getClass().getName() + " takes "
        + args.length + " such arguments");
  }

  private static boolean accepts(Class<?>[] types, Object[] args) {
    if (types.length != args.length) {
      return false;
    }
    for (int i = 0; i < types.length; i++) {
      Class<?> type = types[i].isPrimitive()
          ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
      // A parameter takes only an argument of its own class or its wrapper, so an Integer fits no
      // long or double parameter, where Gosu widens it. The first fitting method that getMethods
      // returns is called; the closest overload is not chosen.
      if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
        return false;
      }
    }
    return true;
  }

  /** Invokes the method as declared by a public class or interface, so values of hidden classes answer too. */
  private static Object invoke(Object target, Method method, Object[] args) {
    Method callable = publicDeclaration(target.getClass(), method);
    try {
      return (callable != null ? callable : method).invoke(target, args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Method publicDeclaration(Class<?> type, Method method) {
    if (type == null) {
      return null;
    }
    if (Modifier.isPublic(type.getModifiers())) {
      try {
        return type.getMethod(method.getName(), method.getParameterTypes());
      } catch (NoSuchMethodException e) {
        return null;
      }
    }
    for (Class<?> iface : type.getInterfaces()) {
      Method found = publicDeclaration(iface, method);
      if (found != null) {
        return found;
      }
    }
    return publicDeclaration(type.getSuperclass(), method);
  }

  private static final class Eval extends TemplateExpression {
    private final java.util.function.Function<Scope, Object> _eval;

    Eval(java.util.function.Function<Scope, Object> eval) {
      _eval = eval;
    }

    @Override
    Object eval(Scope scope) {
      return _eval.apply(scope);
    }
  }
}
