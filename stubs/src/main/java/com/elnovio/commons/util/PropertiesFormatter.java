// Stands in for the platform's writer of properties lines: "key=value" a line, escaped as a
// properties file reads it back. JAVA files are ISO 8859-1, so other characters are written as
// unicode escapes; DISPLAY_KEYS files are UTF-8 and keep them.
package com.elnovio.commons.util;

import java.io.IOException;

public enum PropertiesFormatter {
  JAVA(true),
  DISPLAY_KEYS(false);

  private final boolean _escapeNonLatin1;

  PropertiesFormatter(boolean escapeNonLatin1) {
    _escapeNonLatin1 = escapeNonLatin1;
  }

  public void writeProperty(Appendable out, String key, String value) throws IOException {
    out.append(escape(key, true)).append('=').append(escape(value, false)).append('\n');
  }

  private String escape(String text, boolean key) {
    StringBuilder escaped = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\\' || (key && (c == '=' || c == ':' || c == ' ')) || ((c == '#' || c == '!') && i == 0)
          || (c == ' ' && i == 0)) {
        escaped.append('\\').append(c);
      } else if (c == '\n') {
        escaped.append("\\n");
      } else if (c == '\r') {
        escaped.append("\\r");
      } else if (c == '\t') {
        escaped.append("\\t");
      } else if (c < 0x20 || (_escapeNonLatin1 && c > 0xff)) {
        escaped.append(String.format("\\u%04x", (int) c));
      } else {
        escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
