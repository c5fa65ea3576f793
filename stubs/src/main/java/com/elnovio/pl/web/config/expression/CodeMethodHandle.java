// Stand-in for the platform's handle of a PCF expression that is Gosu code, kept as written.
package com.elnovio.pl.web.config.expression;

import gw.xml.parser2.PLXMLNode;

import java.util.regex.Matcher;

public class CodeMethodHandle implements IMethodHandle {
  private final String _code;

  public CodeMethodHandle(String code) {
    _code = code;
  }

  public String getCodeString() {
    return _code;
  }

  /** The handle of the node's attribute (a DisplayKeyMethodHandle for a display key), or null without it. */
  public static IMethodHandle forAttribute(PLXMLNode node, String attribute) {
    String code = node.getAttributeValue(attribute);
    if (code == null) {
      return null;
    }
    Matcher displayKey = DisplayKeyMethodHandle.PATTERN.matcher(code.trim());
    return displayKey.matches() ? new DisplayKeyMethodHandle(code, displayKey.group(1)) : new CodeMethodHandle(code);
  }
}
