/*
 * String helpers for emitting quoted Java literals, turning QDox types into runtime class names,
 * and splitting Javadoc tag text.
 */
package com.elnovio.tools.codegen;

import com.elnovio.tools.entitygen.qdox.QDoxUtil;
import com.thoughtworks.qdox.model.JavaParameter;
import com.thoughtworks.qdox.model.Type;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CodeGenUtil {

  public static final Set<String> JAVADOC_TAGS = new HashSet<String>(Arrays.asList(
          "author", "code", "docRoot", "inheritDoc", "link", "linkplain", "literal",
          "param", "see", "serial", "serialData", "serialField", "since", "value", "version"));

  public static String quote(String str) {
    if (str == null) {
      return null;
    } else {
      return "\"" + str + "\"";
    }
  }

  /**
   * Backslashes are doubled first so the ones added for quotes are not doubled again. Each run of
   * newlines becomes one space, so a"b, newline, c becomes a\"b c.
   */
  public static String escape(String str) {
    return str.replaceAll("\\\\", "\\\\\\\\")
            .replaceAll("\"", "\\\\\"")
            .replaceAll("\n+", " ");
  }

  public static String quoteAndEscape(String str) {
    return quote(escape(str));
  }


  public static String normalizeTypeName(Type type) {
    return normalizeTypeName(type, false);
  }


  /**
   * "void" and any type that QDoxUtil cannot resolve to a Class fall back to the source text. A
   * varargs type is turned into its array class before the name is taken.
   */
  private static String normalizeTypeName(Type type, boolean isVarArgs) {
    Class clazz;
    if (type.getValue().equals("void")) {
      return type.getValue();
    } else {
      try {
        clazz = QDoxUtil.getClassFromQDoxType(type);
      } catch (Exception cnfe) {
        return type.getValue();
      }
    }
    if (isVarArgs) {
      clazz = QDoxUtil.makeArrayClass(clazz);
    }

    return clazz.getName();
  }

  public static String normalizeParameter(JavaParameter param) {
    return normalizeTypeName(param.getType(), param.isVarArgs());
  }

  /**
   * Returns the text after firstWord and one whitespace character: ("param x y", "param") gives "x
   * y", and an exact match gives "". It returns null when value does not begin with the whole
   * word, as in "params x".
   */
  public static String splitTag(String value, String firstWord) {

    if (value.startsWith(firstWord)) {
      if (value.length() == firstWord.length()) {
        return "";
      }
      if (Character.isWhitespace(value.charAt(firstWord.length()))) {
        return value.substring(firstWord.length() + 1);
      }
    }

    return null;
  }

}
