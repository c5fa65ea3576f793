// Stands in for the Gosu parser's keywords: the words a name written in Gosu may not be (a class,
// function or variable named so does not read).
package gw.lang.parser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class Keyword {
  private static final Set<String> RESERVED = new HashSet<>(Arrays.asList(
      "package", "uses", "class", "interface", "enum", "enhancement", "structure", "extends", "implements",
      "function", "construct", "property", "var", "delegate", "represents", "public", "private", "protected",
      "internal", "static", "final", "abstract", "override", "transient", "readonly", "new", "return", "if",
      "else", "while", "do", "for", "foreach", "in", "index", "switch", "case", "default", "break", "continue",
      "try", "catch", "finally", "throw", "using", "typeis", "typeof", "statictypeof", "as", "and", "or",
      "not", "true", "false", "null", "this", "super", "outer", "void", "block", "eval", "exists", "where",
      "assert"));

  private Keyword() {
  }

  /** Whether the word is a Gosu keyword (keywords are lower case; "Class" is a name). */
  public static boolean isReserved(String word) {
    return RESERVED.contains(word);
  }
}
