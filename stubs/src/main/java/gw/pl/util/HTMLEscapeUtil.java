// Stands in for the platform's HTML escaping: text made safe to stand in an HTML page or attribute.
package gw.pl.util;

public class HTMLEscapeUtil {
  private HTMLEscapeUtil() {
  }

  public static String escape(String s) {
    if (s == null) {
      return "";
    }
    StringBuilder escaped = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
