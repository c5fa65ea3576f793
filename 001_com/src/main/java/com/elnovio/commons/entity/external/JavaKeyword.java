/*
 * Lists Java's reserved words, including the literals true, false and null and the unused const
 * and goto, and uses them to test candidate identifiers. isKeyword scans every constant for an
 * exact, case-sensitive match. isValidJavaIdentifier first applies ASCII-only character rules and
 * then calls isKeyword to reject reserved words.
 */
package com.elnovio.commons.entity.external;

enum JavaKeyword {
  KW_abstract("abstract"),              KW_assert("assert"),
  KW_boolean("boolean"),                KW_break("break"),
  KW_byte("byte"),                      KW_case("case"),
  KW_catch("catch"),                    KW_char("char"),
  KW_class("class"),                    KW_const("const"),
  KW_continue("continue"),              KW_default("default"),
  KW_do("do"),                          KW_double("double"),
  KW_enum("enum"),                      KW_else("else"),
  KW_extends("extends"),                KW_false("false"),
  KW_final("final"),                    KW_finally("finally"),
  KW_float("float"),                    KW_for("for"),
  KW_goto("goto"),                      KW_if("if"),
  KW_implements("implements"),          KW_import("import"),
  KW_instanceof("instanceof"),          KW_int("int"),
  KW_interface("interface"),            KW_long("long"),
  KW_native("native"),                  KW_new("new"),
  KW_null("null"),                      KW_package("package"),
  KW_private("private"),                KW_protected("protected"),
  KW_public("public"),                  KW_return("return"),
  KW_short("short"),                    KW_static("static"),
  KW_super("super"),                    KW_switch("switch"),
  KW_synchronized("synchronized"),      KW_this("this"),
  KW_throw("throw"),                    KW_throws("throws"),
  KW_transient("transient"),            KW_true("true"),
  KW_try("try"),                        KW_void("void"),
  KW_volatile("volatile"),              KW_while("while");

  private String _name;

  private JavaKeyword(String name) {
    _name = name;
  }

  public static boolean isKeyword(String name) {
    // A null name is never a keyword. Matching is case-sensitive, so "Class" or "INT" are not
    // keywords.
    if (name == null) {
      return false;
    }

    for (JavaKeyword keyword : JavaKeyword.values()) {
      if (keyword.getName().equals(name)) {
        return true;
      }
    }
    return false;
  }

  public String getName() {
    return _name;
  }

  public static boolean isValidJavaIdentifier(String string) {
    if (string == null || string.length() == 0) {
      return false;
    }

    for (int i = 0; i < string.length(); i++) {
      char ch = string.charAt(i);
      // Only ASCII letters, digits, '_' and '$' are accepted. This is narrower than the Java
      // language, so a name containing "é" is rejected here. A digit is allowed anywhere except
      // the first position: "a1" passes the loop, but "1a" fails at index zero.
      if (ch != '_' && ch != '$' && !(ch >= 'A' && ch <= 'Z') && !(ch >= 'a' && ch <= 'z')) {
        if (ch >= '0' && ch <= '9') {
          if (i == 0) {
            return false;
          }
          continue;
        }
        return false;
      }
    }

    // A string can satisfy the character rules and still be reserved. For example, "int" and
    // "null" pass the loop but are rejected here.
    if (isKeyword(string)) {
      return false;
    }
    return true;
  }
}
