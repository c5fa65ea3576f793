// Stand-in for the Gosu parser, reduced to a plain reading of a Gosu class file: its package, uses,
// header (kind, name, type variables, supertype, interfaces, enhanced type), and its members
// (functions, constructors, properties, vars exposed "as" a property) with their modifiers,
// annotations and doc comments. Bodies and initializers are skipped whole; nothing is compiled. What
// cannot be read so is an error, "line N: message".
package gw.internal.gosu.parser;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GosuClassReader {
  private static final Set<String> KINDS = new HashSet<>(Arrays.asList("class", "interface", "enum", "enhancement", "structure"));
  private static final Map<String, Integer> MODIFIERS = new LinkedHashMap<>();
  private static final Set<String> MEMBER_STARTS = new HashSet<>(Arrays.asList(
      "function", "construct", "property", "var", "delegate", "class", "interface", "enum", "structure", "@", "}", ";"));

  static {
    MODIFIERS.put("public", Modifier.PUBLIC);
    MODIFIERS.put("protected", Modifier.PROTECTED);
    MODIFIERS.put("private", Modifier.PRIVATE);
    MODIFIERS.put("internal", 0);
    MODIFIERS.put("static", Modifier.STATIC);
    MODIFIERS.put("abstract", Modifier.ABSTRACT);
    MODIFIERS.put("final", Modifier.FINAL);
    MODIFIERS.put("override", 0);
    MEMBER_STARTS.addAll(MODIFIERS.keySet());
  }

  /** A declaration: the class itself or one of its members. */
  static class Decl {
    String kind;
    String name;
    int modifiers;
    boolean visibilityGiven;
    String doc;
    List<String> annotations = new ArrayList<>();
    /** The argument text of each annotation, e.g. ("Checks"); "" for none. */
    List<String> annotationArguments = new ArrayList<>();
    /** Type variables, name to bound (null when unbounded). */
    Map<String, String> typeVariables = new LinkedHashMap<>();
    /** Parameters, name to type text. */
    Map<String, String> parameters = new LinkedHashMap<>();
    /** The return type, property type or var type text; null for none. */
    String type;
    int line;
  }

  private static class Token {
    final String text;
    final boolean doc;
    final int line;

    Token(String text, boolean doc, int line) {
      this.text = text;
      this.doc = doc;
      this.line = line;
    }
  }

  final List<String> errors = new ArrayList<>();
  final List<String> uses = new ArrayList<>();
  final List<Decl> members = new ArrayList<>();
  String packageName = "";
  Decl header;
  String supertype;
  final List<String> interfaces = new ArrayList<>();
  String enhancedType;

  private final List<Token> _tokens = new ArrayList<>();
  private int _pos;

  GosuClassReader(String source, String expectedName, String expectedPackage) {
    tokenize(source);
    readFile(expectedName, expectedPackage == null ? "" : expectedPackage);
  }

  private void tokenize(String s) {
    int line = 1;
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      int start = i;
      int startLine = line;
      if (c == '\n') {
        line++;
        i++;
        continue;
      }
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      if (s.startsWith("/*", i)) {
        int end = s.indexOf("*/", i + 2);
        if (end < 0) {
          errors.add("line " + line + ": Unterminated comment");
          return;
        }
        i = end + 2;
        String comment = s.substring(start, i);
        line += count(comment, '\n');
        if (comment.startsWith("/**") && comment.length() > 4) {
          _tokens.add(new Token(comment, true, startLine));
        }
        continue;
      }
      if (s.startsWith("//", i)) {
        while (i < s.length() && s.charAt(i) != '\n') {
          i++;
        }
        continue;
      }
      if (c == '"' || c == '\'') {
        i++;
        while (i < s.length() && s.charAt(i) != c) {
          if (s.charAt(i) == '\\') {
            i++;
          } else if (s.charAt(i) == '\n') {
            line++;
          }
          i++;
        }
        if (i >= s.length()) {
          errors.add("line " + startLine + ": Unterminated string");
          return;
        }
        i++;
      } else if (Character.isJavaIdentifierStart(c) || Character.isDigit(c)) {
        while (i < s.length() && Character.isJavaIdentifierPart(s.charAt(i))) {
          i++;
        }
      } else {
        i++;
      }
      _tokens.add(new Token(s.substring(start, i), false, startLine));
    }
  }

  private static int count(String s, char c) {
    return (int) s.chars().filter(ch -> ch == c).count();
  }

  private boolean is(String text) {
    return _pos < _tokens.size() && !_tokens.get(_pos).doc && _tokens.get(_pos).text.equals(text);
  }

  private boolean atEnd() {
    return _pos >= _tokens.size();
  }

  private int line() {
    return atEnd() ? (_tokens.isEmpty() ? 1 : _tokens.get(_tokens.size() - 1).line) : _tokens.get(_pos).line;
  }

  private String next() {
    return atEnd() ? "" : _tokens.get(_pos++).text;
  }

  private void error(String message) {
    errors.add("line " + line() + ": " + message);
  }

  private boolean expect(String text) {
    if (is(text)) {
      _pos++;
      return true;
    }
    error("Expected '" + text + "' but found '" + (atEnd() ? "end of file" : _tokens.get(_pos).text) + "'");
    return false;
  }

  private String identifier() {
    if (!atEnd() && Character.isJavaIdentifierStart(_tokens.get(_pos).text.charAt(0)) && !_tokens.get(_pos).doc) {
      return next();
    }
    error("Expected a name but found '" + (atEnd() ? "end of file" : _tokens.get(_pos).text) + "'");
    return null;
  }

  private String qualifiedName() {
    StringBuilder name = new StringBuilder(String.valueOf(identifier()));
    while (is(".")) {
      _pos++;
      name.append('.').append(is("*") ? next() : identifier());
    }
    return name.toString();
  }

  /** A type: a name with type arguments and array brackets, or a block type. */
  private String typeRef() {
    StringBuilder text = new StringBuilder();
    if (is("block")) {
      text.append(next()).append(balanced("(", ")"));
      if (is(":")) {
        _pos++;
        text.append(':').append(typeRef());
      }
      return text.toString();
    }
    text.append(qualifiedName());
    if (is("<")) {
      text.append(balanced("<", ">"));
    }
    while (is("[") && _pos + 1 < _tokens.size() && _tokens.get(_pos + 1).text.equals("]")) {
      _pos += 2;
      text.append("[]");
    }
    return text.toString();
  }

  /** Skips from an opening token to its closing one, nesting, and returns the tokens' text. */
  private String balanced(String open, String close) {
    StringBuilder text = new StringBuilder();
    int depth = 0;
    int line = line();
    do {
      if (atEnd()) {
        errors.add("line " + line + ": '" + open + "' is not closed");
        return text.toString();
      }
      Token token = _tokens.get(_pos++);
      if (!token.doc) {
        depth += token.text.equals(open) ? 1 : token.text.equals(close) ? -1 : 0;
        text.append(token.text);
      }
    } while (depth > 0);
    return text.toString();
  }

  private Decl prefix() {
    Decl decl = new Decl();
    while (!atEnd()) {
      Token token = _tokens.get(_pos);
      if (token.doc) {
        decl.doc = token.text;
        _pos++;
      } else if (token.text.equals("@")) {
        _pos++;
        decl.annotations.add(qualifiedName());
        decl.annotationArguments.add(is("(") ? balanced("(", ")") : "");
      } else if (MODIFIERS.containsKey(token.text)) {
        decl.modifiers |= MODIFIERS.get(token.text);
        decl.visibilityGiven |= !token.text.equals("static") && !token.text.equals("abstract")
            && !token.text.equals("final") && !token.text.equals("override");
        _pos++;
      } else {
        break;
      }
    }
    decl.line = line();
    return decl;
  }

  private void typeVariables(Decl decl) {
    _pos++;
    while (!atEnd() && !is(">")) {
      String name = identifier();
      String bound = null;
      if (is("extends") || is(":")) {
        _pos++;
        bound = typeRef();
      }
      decl.typeVariables.put(name, bound);
      if (!is(">") && !expect(",")) {
        return;
      }
    }
    expect(">");
  }

  private void parameters(Decl decl) {
    if (!expect("(")) {
      return;
    }
    while (!atEnd() && !is(")")) {
      String name = identifier();
      if (name == null) {
        return;
      }
      if (is(":")) {
        _pos++;
        decl.parameters.put(name, typeRef());
      } else {
        error("Parameter " + name + " has no type");
      }
      if (is("=")) {
        skipExpression(",", ")");
      }
      if (!is(")") && !expect(",")) {
        return;
      }
    }
    expect(")");
  }

  /** Skips an expression up to one of the stop tokens at its own nesting level. */
  private void skipExpression(String... stops) {
    List<String> stopList = Arrays.asList(stops);
    while (!atEnd()) {
      if (is("(") || is("{") || is("[")) {
        String open = _tokens.get(_pos).text;
        balanced(open, open.equals("(") ? ")" : open.equals("{") ? "}" : "]");
      } else if (!_tokens.get(_pos).doc && stopList.contains(_tokens.get(_pos).text) || _tokens.get(_pos).doc) {
        return;
      } else {
        _pos++;
      }
    }
  }

  private void readFile(String expectedName, String expectedPackage) {
    int packageLine = line();
    if (is("package")) {
      _pos++;
      packageName = qualifiedName();
    }
    if (is(";")) {
      _pos++;
    }
    if (!packageName.equals(expectedPackage)) {
      errors.add("line " + packageLine + ": The package '" + packageName + "' does not match the file's folder '" + expectedPackage + "'");
    }
    while (is("uses")) {
      _pos++;
      uses.add(qualifiedName());
      if (is(";")) {
        _pos++;
      }
    }
    header = prefix();
    if (atEnd() || !KINDS.contains(_tokens.get(_pos).text)) {
      error("Expected a class, interface, enum, structure or enhancement");
      return;
    }
    header.kind = next();
    header.name = identifier();
    if (header.name != null && !header.name.equals(expectedName)) {
      error("The type is named " + header.name + " but its file is named " + expectedName);
    }
    if (is("<")) {
      typeVariables(header);
    }
    while (!atEnd() && !is("{")) {
      if (is("extends") && !header.kind.equals("interface")) {
        _pos++;
        supertype = typeRef();
      } else if (is("extends") || is("implements")) {
        _pos++;
        interfaces.add(typeRef());
        while (is(",")) {
          _pos++;
          interfaces.add(typeRef());
        }
      } else if (is(":")) {
        _pos++;
        enhancedType = typeRef();
      } else {
        error("Unexpected '" + next() + "' in the declaration of " + header.name);
      }
    }
    if (expect("{")) {
      readBody();
    }
  }

  private void readBody() {
    if (header.kind.equals("enum")) {
      // Enum constants are skipped with everything else up to the first member, so they give no
      // member here; in Gosu each constant is a static property of the enum.
      skipExpression(MEMBER_STARTS.toArray(new String[0]));
      if (is(";")) {
        _pos++;
      }
    }
    while (true) {
      if (atEnd()) {
        error("Missing '}' at the end of " + header.name);
        return;
      }
      if (is("}")) {
        _pos++;
        if (!atEnd()) {
          error("Unexpected '" + next() + "' after the end of " + header.name);
        }
        return;
      }
      Decl decl = prefix();
      String keyword = next();
      switch (keyword) {
        case "function":
          decl.kind = keyword;
          decl.name = identifier();
          if (is("<")) {
            typeVariables(decl);
          }
          parameters(decl);
          readType(decl);
          skipBody();
          break;
        case "construct":
          decl.kind = keyword;
          parameters(decl);
          skipBody();
          break;
        case "property":
          decl.kind = is("set") ? "set" : "get";
          if (!is("get") && !is("set")) {
            error("Expected 'get' or 'set' after 'property'");
          }
          _pos++;
          decl.name = identifier();
          parameters(decl);
          readType(decl);
          if (decl.kind.equals("set") && decl.parameters.size() == 1) {
            decl.type = decl.parameters.values().iterator().next();
          }
          skipBody();
          break;
        case "var":
          decl.kind = keyword;
          decl.name = identifier();
          readType(decl);
          // Any var exposed with "as" becomes a read-only property here, because the kind is "get"
          // whether or not readonly follows; in Gosu, only "as readonly" gives a read-only
          // property, and plain "as" gives one that can be read and written.
          if (is("as")) {
            _pos++;
            if (is("readonly")) {
              _pos++;
            }
            decl.kind = "get";
            decl.name = identifier();
            if (!decl.visibilityGiven) {
              decl.modifiers |= Modifier.PUBLIC;
              decl.visibilityGiven = true;
            }
          }
          skipInitializer();
          break;
        case "delegate":
          skipInitializer();
          continue;
        case ";":
          continue;
        case "class":
        case "interface":
        case "enum":
        case "structure":
          // Nested types are skipped whole, head and body, so they add no member and are not read
          // as types; in Gosu they are types of their own.
          skipExpression("{");
          skipBody();
          continue;
        default:
          errors.add("line " + decl.line + ": Unexpected '" + keyword + "' in the body of " + header.name);
          continue;
      }
      if (!decl.visibilityGiven && !decl.kind.equals("var")) {
        decl.modifiers |= Modifier.PUBLIC;
      }
      if (header.kind.equals("interface") && decl.kind.equals("function")) {
        decl.modifiers |= Modifier.ABSTRACT;
      }
      members.add(decl);
    }
  }

  private void readType(Decl decl) {
    if (is(":")) {
      _pos++;
      decl.type = typeRef();
    }
  }

  private void skipBody() {
    if (is("{")) {
      balanced("{", "}");
    }
  }

  private void skipInitializer() {
    if (is("=")) {
      _pos++;
      skipExpression(MEMBER_STARTS.toArray(new String[0]));
    }
  }

  /** The parts of a doc comment: the description under "", each @param under its name, @return under "@return". */
  static Map<String, String> docParts(String comment) {
    Map<String, String> parts = new LinkedHashMap<>();
    if (comment == null) {
      return parts;
    }
    String key = "";
    StringBuilder text = new StringBuilder();
    for (String line : comment.substring(3, comment.length() - 2).split("\n")) {
      line = line.trim();
      if (line.startsWith("*")) {
        line = line.substring(1).trim();
      }
      if (line.startsWith("@param ") || line.startsWith("@return")) {
        parts.put(key, text.toString().trim());
        text.setLength(0);
        String[] words = line.split("\\s+", 3);
        key = words[0].equals("@param") ? words[1] : "@return";
        line = words[0].equals("@param") ? (words.length > 2 ? words[2] : "") : line.substring(7);
      } else if (line.startsWith("@")) {
        parts.put(key, text.toString().trim());
        text.setLength(0);
        key = line;
        continue;
      }
      text.append(line).append('\n');
    }
    parts.put(key, text.toString().trim());
    return parts;
  }
}
