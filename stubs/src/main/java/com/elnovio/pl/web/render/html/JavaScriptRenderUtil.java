// Stands in for the platform's JavaScript rendering helper: text made safe to stand inside a
// JavaScript string literal in either kind of quotes, also within an HTML attribute or page.
package com.elnovio.pl.web.render.html;

public class JavaScriptRenderUtil {
  private JavaScriptRenderUtil() {
  }

  public static String escapeForJavaScriptString(String s) {
    if (s == null) {
      return "";
    }
    StringBuilder escaped = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      switch (c) {
        case '\\': escaped.append("\\\\"); break;
        case '"': escaped.append("\\x22"); break;
        case '\'': escaped.append("\\x27"); break;
        case '<': escaped.append("\\x3c"); break;
        case '>': escaped.append("\\x3e"); break;
        case '&': escaped.append("\\x26"); break;
        case '\n': escaped.append("\\n"); break;
        case '\r': escaped.append("\\r"); break;
        case '\t': escaped.append("\\t"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
