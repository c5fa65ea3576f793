// Stands in for the platform's builder of XML text: elements opened, written and closed in turn,
// each optionally followed by a line break, text and attribute values escaped for XML. With
// escape for CSV on, each value holding a comma, a double quote or a line break is first quoted
// for a CSV field ("a, ""b""").
package com.elnovio.pl.system.util;

import java.util.Map;

public class XMLStringBuilder {
  private final StringBuilder _text = new StringBuilder();
  private boolean _escapeForCSV;

  public void setEscapeForCSV(boolean escapeForCSV) {
    _escapeForCSV = escapeForCSV;
  }

  public void startXMLNode(String name, boolean newLine) {
    startXMLNode(name, null, newLine);
  }

  public void startXMLNode(String name, Map attributes, boolean newLine) {
    _text.append('<').append(name);
    appendAttributes(attributes);
    _text.append('>');
    endLine(newLine);
  }

  public void closeXMLNode(String name) {
    _text.append("</").append(name).append('>');
    endLine(true);
  }

  /** An element holding the value as its text, on a line of its own. */
  public void addXMLNode(String name, String value) {
    addXMLNode(name, value, null, true);
  }

  /** An element with the attributes, holding the value as its text (empty when null or ""). */
  public void addXMLNode(String name, String value, Map attributes, boolean newLine) {
    _text.append('<').append(name);
    appendAttributes(attributes);
    if (value == null || value.isEmpty()) {
      _text.append("/>");
    } else {
      _text.append('>').append(escape(value)).append("</").append(name).append('>');
    }
    endLine(newLine);
  }

  private void appendAttributes(Map<?, ?> attributes) {
    if (attributes != null) {
      for (Map.Entry<?, ?> attribute : attributes.entrySet()) {
        _text.append(' ').append(attribute.getKey()).append("=\"").append(escape(String.valueOf(attribute.getValue()))).append('"');
      }
    }
  }

  private void endLine(boolean newLine) {
    if (newLine) {
      _text.append('\n');
    }
  }

  private String escape(String value) {
    String text = value;
    if (_escapeForCSV && (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r"))) {
      text = '"' + text.replace("\"", "\"\"") + '"';
    }
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  @Override
  public String toString() {
    return _text.toString();
  }
}
